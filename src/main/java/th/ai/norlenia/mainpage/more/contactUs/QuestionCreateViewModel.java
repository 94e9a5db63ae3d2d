package th.ai.norlenia.mainpage.more.contactUs;

import android.content.Context;

import com.ai.market_anyware.ksec.R;

/**
 * The question being written on the create-question form: who sends it, the contact details, the
 * subject and the text. The subject cycles through report a problem, suggestion and other.
 */
public class QuestionCreateViewModel {

    private final int userId;
    private final String[] subjectTypes;
    private int subjectIndex = 0;
    private String name;
    private String email;
    private String phone;
    private String subjectType;
    private String detail;

    public QuestionCreateViewModel(Context context, int userId) {
        this.userId = userId;
        this.subjectTypes = new String[]{
                context.getString(R.string.report_problem),
                context.getString(R.string.sugges),
                context.getString(R.string.etc)};
        this.subjectType = subjectTypes[subjectIndex];
    }

    /**
     * Moves to the next subject type, after the last one back to the first, and returns it.
     */
    public String nextSubjectType() {
        subjectIndex = (subjectIndex + 1) % subjectTypes.length;
        subjectType = subjectTypes[subjectIndex];
        return subjectType;
    }

    /**
     * Takes the form's current values before the question is sent.
     */
    public void updateData(String name, String email, String phone, String subjectType, String detail) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.subjectType = subjectType;
        this.detail = detail;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public String getDetail() {
        return detail;
    }
}
