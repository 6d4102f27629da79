package search

/** A page of the single-question result: an answer, a web result or a status page. */
sealed class VerifyResult : ResultItem()
