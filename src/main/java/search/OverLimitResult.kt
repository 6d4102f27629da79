/*
 * Data-free VerifyResult variant; without data-class equality, instances compare by identity.
 */
package search

class OverLimitResult : VerifyResult()
