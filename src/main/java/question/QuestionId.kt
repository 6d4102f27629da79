/*
 * Wraps a question id string in its own type.
 */
package question

class QuestionId(val questionId: String)
