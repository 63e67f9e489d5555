/*
 * Holds one answer row as a plain bean, keyed by form, case (proposerId) and field. Getters return
 * what setters stored, with no validation, so an instance with fieldId 0 or a null proposerId is
 * accepted.
 */
package com.example.model;

/**
 * One responsemaster row: the answer to a field in one case.
 */
public class ResponseValue {

    /**
     * Row id, 0 until set.
     */
    private int id;
    private int formId;
    private String proposerId;
    private int fieldId;
    /**
     * The answer as text. An empty string and null are both storable and stay distinct here.
     */
    private String response;
    private String remarks;
    /**
     * listId and status are raw ints; this class gives them no meaning or range.
     */
    private int listId;
    private int status;
    private int marked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public String getProposerId() {
        return proposerId;
    }

    public void setProposerId(String proposerId) {
        this.proposerId = proposerId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }
}
