package app.question

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * 标记的题目
 *
 * @property questionId       题目 ID
 * @property imageUrl         题目图片 URL
 * @property content          题目文字内容
 * @property answer           题目答案
 * @property analysis         题目解析
 * @property knowledge        知识点
 * @property markTime         标记时间
 * @property checked          选中状态（不存入数据库）
 */
@Entity(tableName = "question_mark")
data class QuestionMark @Ignore constructor(
    @PrimaryKey @ColumnInfo(name = "id") var questionId: String = "",
    var imageUrl: String = "",
    var content: String = "",
    var answer: String = "",
    var analysis: String = "",
    var knowledge: String = "",
    var markTime: Long = 0L
) {
    /**
     * Selection state for the UI only; Room ignores it, so it is false again on every load.
     */
    @Ignore
    var checked: Boolean = false
}
