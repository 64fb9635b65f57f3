/*
 * Holds one FAQ entry as five strings filled through setters; only the question and answer can be
 * read back, and any field never set stays null.
 */
package com.raldevan.lapiquera.faq;

public class FaqBean {

    private String id;
    private String question;
    private String answer;
    private String status;
    private String country_id;

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }
}
