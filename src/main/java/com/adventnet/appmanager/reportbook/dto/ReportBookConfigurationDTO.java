package com.adventnet.appmanager.reportbook.dto;

/**
 * A saved report book (AM_REPORT_DETAILS_1003 and its AM_REPORT_PARAMS_1003 rows): name, description, configuration and template file names.
 */
public class ReportBookConfigurationDTO {
    private String name;
    private String description;
    private String configurationFileName;
    private String templateFileName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConfigurationFileName() {
        return configurationFileName;
    }

    public void setConfigurationFileName(String configurationFileName) {
        this.configurationFileName = configurationFileName;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    @Override
    public String toString() {
        return "ReportBookConfigurationDTO{" +
            "name=" + name +
            ", description=" + description +
            ", configurationFileName=" + configurationFileName +
            ", templateFileName=" + templateFileName +
            '}';
    }
}
