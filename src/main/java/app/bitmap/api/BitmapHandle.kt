/*
 * Marks bitmap handles and adds no members to BaseHandle.
 */
package app.bitmap.api

interface BitmapHandle : BaseHandle
