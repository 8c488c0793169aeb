/*
 * Represents one technician and converts between that shape and JSON. responseToList reads the
 * technicians array of a response body into a TPIModelList. It fails with a TPIException when the
 * body reports a status code other than 2000 or an entry has an unexpected shape. toJSONObject
 * writes all twelve fields back under snake_case keys. The parser fills only id, name, email,
 * mobile and employee id, so the other seven fields of a parsed technician stay null until set.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODTechnician implements TPIModelInterface{
    
    private String id;
    private String emailId;
    private String mobile;
    private String smsMailId;
    private String costPerHour;
    /**
     * Boxed Boolean, so a technician built without it holds null rather than false, and
     * toJSONObject then leaves login_user out.
     */
    private Boolean loginUser;
    private String phone;
    private String employeeId;
    private String name;
    private String photoUrl;
    private String department;
    private String jobTitle;
    
    public SDPODTechnician(){
        
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getEmailId() {
        return emailId;
    }
    
    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
    
    public String getMobile() {
        return mobile;
    }
    
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    
    public String getSmsMailId() {
        return smsMailId;
    }
    
    public void setSmsMailId(String smsMailId) {
        this.smsMailId = smsMailId;
    }
    
    public String getCostPerHour() {
        return costPerHour;
    }
    
    public void setCostPerHour(String costPerHour) {
        this.costPerHour = costPerHour;
    }
    
    public Boolean getLoginUser() {
        return loginUser;
    }
    
    public void setLoginUser(Boolean loginUser) {
        this.loginUser = loginUser;
    }
    
    public String getPhone() {
        return phone;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public String getEmployeeId() {
        return employeeId;
    }
    
    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getPhotoUrl() {
        return photoUrl;
    }
    
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
    
    public String getDepartment() {
        return department;
    }
    
    public void setDepartment(String department) {
        this.department = department;
    }
    
    public String getJobTitle() {
        return jobTitle;
    }
    
    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }
    
    /**
     * Takes its arguments in the same order the fields are declared and stores each as given, with
     * no checks. Eleven of them are Strings, so the compiler cannot tell them apart when they are
     * passed out of order.
     */
    public SDPODTechnician(String id, String emailId, String mobile, String smsMailId, String costPerHour, Boolean loginUser, String phone, String employeeId, String name, String photoUrl, String department, String jobTitle){
        this.id = id;
        this.emailId = emailId;
        this.mobile = mobile;
        this.smsMailId = smsMailId;
        this.costPerHour = costPerHour;
        this.loginUser = loginUser;
        this.phone = phone;
        this.employeeId = employeeId;
        this.name = name;
        this.photoUrl = photoUrl;
        this.department = department;
        this.jobTitle = jobTitle;
        
    }
    
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        
        returnObj.put("id", id); //NO I18N
        returnObj.put("email_id", emailId); //NO I18N
        returnObj.put("mobile", mobile); //NO I18N
        returnObj.put("sms_mail_id", smsMailId); //NO I18N
        returnObj.put("cost_per_hour", costPerHour); //NO I18N
        returnObj.put("login_user", loginUser); //NO I18N
        returnObj.put("phone", phone); //NO I18N
        returnObj.put("employee_id", employeeId); //NO I18N
        returnObj.put("name", name); //NO I18N
        returnObj.put("photo_url", photoUrl); //NO I18N
        returnObj.put("department", department); //NO I18N
        returnObj.put("job_title", jobTitle); //NO I18N
        
        return returnObj;
    }
    
    public static TPIModelList<SDPODTechnician> responseToList(OpManagerResponse response) throws TPIException{
        
        TPIModelList<SDPODTechnician> modelList = new TPIModelList<SDPODTechnician>();
        
        try {
            
            JSONObject responseObj = new JSONObject( response.getContent());
            // The status check comes first so an error body reports its own text and code. This
            // TPIException is not caught by the JSONException handler below.
            if(responseObj.has("response_status") && responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code")!= 2000){ //NO I18N
                JSONObject responseStatus = responseObj.getJSONArray("response_status").getJSONObject(0); //NO I18N
                throw new TPIException(responseStatus.getString("status"), responseStatus.getInt("status_code")); //NO I18N
            }
            if(responseObj.has("technicians")){ //NO I18N
                JSONArray techniciansArray = responseObj.getJSONArray("technicians"); //NO I18N
                for (int i = 0; i < techniciansArray.length(); i++) {
                    JSONObject technicianObj = techniciansArray.getJSONObject(i);
                    // A missing or JSON-null id or name skips that entry instead of failing the
                    // list.
                    if(technicianObj.isNull("id")||technicianObj.isNull("name")){ //NO I18N
                        continue;
                    }
                    SDPODTechnician technicianModel = new SDPODTechnician();
                    technicianModel.id = technicianObj.getString("id"); //NO I18N
                    technicianModel.name = technicianObj.getString("name"); //NO I18N
                    // email_id is required: a missing value raises JSONException and aborts the
                    // parse, discarding technicians already collected.
                    technicianModel.emailId = technicianObj.getString("email_id"); //NO I18N
                    // mobile and employee_id are optional and stay null when missing or JSON null.
                    if (!technicianObj.isNull("mobile")) {
                        technicianModel.mobile = technicianObj.getString("mobile"); //NO I18N
                    }
                    if (!technicianObj.isNull("employee_id")) {
                        technicianModel.employeeId = technicianObj.getString("employee_id"); //NO I18N
                    }
                    modelList.add(technicianModel);
                }
                
            }
            
        } catch ( JSONException jsonexe ) {
            
            // Logs the parse message and the raw response body to the configured error logger,
            // then replaces the error with the generic unexpected-error code.
            Logger.getLogger( TPIConstants.getCommonConfHandler().getErrorLogger() ).severe( jsonexe.getMessage() );
            Logger.getLogger( TPIConstants.getCommonConfHandler().getErrorLogger() ).severe( "Response :" + response.getContent() );//NO I18N
            throw new TPIException( TPIConstants.TPI_ERROR_CODES.get( "unexpected_error" ) , TPIConstants.SDP_OD_COMMON_ERROR_CODE );  //NO I18N
        }
        
        // Never null: an empty list results when the technicians key is absent or its array is
        // empty.
        return modelList;
    }
    
}
