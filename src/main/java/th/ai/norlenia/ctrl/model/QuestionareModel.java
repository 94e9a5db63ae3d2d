/*
 * Holds one questionnaire question with its answer titles and their matching points, kept as two
 * parallel lists filled from a JSON array.
 */
package th.ai.norlenia.ctrl.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionareModel {
    private String question;
    private ArrayList<String> answer = new ArrayList<String>();
    private ArrayList<String> point = new ArrayList<String>();

    public void setQuestion(String questionMsg){
        this.question = questionMsg;
    }
    
    public String getQuestion(){
        return this.question;
    }
    
    /**
     * Appends rather than replaces, so each call adds to earlier entries; index i of answer pairs
     * with index i of point. A parse error stops the loop and is only printed.
     */
    public void setAnswer(JSONArray answerJSON){
        try {
            for (int i=0; i<answerJSON.length();i++) {
                JSONObject jsObj = answerJSON.getJSONObject(i);
                this.answer.add(jsObj.getString("title"));
                this.point.add(jsObj.getString("point"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the internal list itself, so changes made by the caller show up in this model.
     */
    public ArrayList<String> getAnswer(){
        return this.answer;
    }
    
    public ArrayList<String> getPoint(){
        return this.point;
    }
}
