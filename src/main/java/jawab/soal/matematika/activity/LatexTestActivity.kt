/*
 * Renders one fixed question through QuestionWebController and the bundled questiondetail page.
 * The question is written in Indonesian with LaTeX markup and HTML line breaks.
 */
package jawab.soal.matematika.activity

import android.os.Bundle
import android.webkit.WebView
import jawab.soal.matematika.R
import question.Question
import question.QuestionWebController

class LatexTestActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_latex_test_layout

    /**
     * Builds the hard-coded Question. The five options are inline HTML separated by <br/>, and the
     * answer is a styled paragraph.
     */
    fun getQuestion(): Question {
        val question = "Jika tan \\(\\alpha = 1\\) dan tan \\(\\beta\\) =\\begin{aligned}\\frac{1}{3}\\end{aligned}" +
                "dengan \\alpha dan \\beta sudut lancip, maka sin (\\alpha – \\beta) = ...." +
                "<br/>A. \\begin{aligned}\\frac{2}{3}\\sqrt{5}\\end{aligned}<br/>B. \\begin{aligned}\\frac{2}{5}\\sqrt{5}\\end{aligned}" +
                "<br/>C. \\begin{aligned}\\frac{1}{2}\\end{aligned}<br/>D. \\begin{aligned}\\frac{2}{5}\\end{aligned}" +
                "<br/>E. \\begin{aligned}\\frac{1}{5}\\end{aligned} "
        val answer = "<p style=\"background-color: white; color: black;\">B</p>"
        // This id also appears as the qid in the page URL loaded in initControls.
        val questionId ="eb18d06d8a18676ac9cc307a3a7c4c61"

        val explanation = "This is  analysis part"

        // The knowledge part is left empty.
        val knowledge: String = ""

        return Question(questionId, question, answer, explanation, knowledge)
    }


    override fun initControls(savedInstanceState: Bundle?) {
        val webview = findViewById<WebView>(R.id.webview)!!
        val questionWebviewController = QuestionWebController(webview)

        val question = getQuestion()
        // The question is handed to the controller before the page is loaded.
        questionWebviewController.question = question
        try {
            // Any exception thrown by loadUrl is caught and ignored.
            questionWebviewController.webView.loadUrl("file:///android_asset/questiondetail/index.html#question?qid=eb18d06d8a18676ac9cc307a3a7c4c61")
        } catch (e: Exception) {
        }
    }

}
