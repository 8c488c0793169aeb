// Stand-in for the maker's help-desk connector library (com.me.helpdesk): operation names, field keys and file locations.
package com.me.helpdesk.constants;

import java.io.File;

public interface HelpDeskConstants {

    String BULK_DATA_DIRECTORY = "working" + File.separator + "cmdb" + File.separator + "bulkdata";
    String SDPCLOUD_ZIP_FILE_DIRECTORY = "working" + File.separator + "cmdb" + File.separator + "zip";
    String SDPCLOUD_JOBID_FILE = "working" + File.separator + "cmdb" + File.separator + "jobids.txt";

    enum Operation { add, update, delete, zipUpload, zipPoll, zipImportHistory }

    enum CIOperation { Add, Update }

    enum CIStatus { Success, Failure }

    enum CITypeOperation { add }

    enum TicketOperation { ADD_REQUEST, EDIT_REQUEST, CLOSE_REQUEST, GET_REQUEST, ADD_RESOLUTION }

    enum TicketNotesOperation { ADD_NOTE }

    enum CMDBBoolean { YES, NO, UNKNOWN }

    enum AdminOperation {
        account, accounts, assets, association_types, categories, category, customers, enable_integration,
        get_integrations, group, groups, groups_default_settings, item, items, logged_in_tech, mandatory_fields,
        priorities, priority, relationship_types, request_template, request_templates, requester,
        sdpcloud_default_template, sdpop_default_template, sdpop_mandatory_fields, sites, status, statuses,
        subcategories, subcategory, support_group, supportgroup, techgroup, technician, technician_group, template,
        udf_fields, urgency, urgencyFromTaskTable
    }

    /** A field of a CI type definition; each help desk has its own set. */
    interface CITypeField {
    }

    enum CITypeCommonFields implements CITypeField { Name, DisplayName }

    enum SDPCITypeField implements CITypeField { Parent, IsAsset, Type, Category }

    enum SDPCloudCITypeField implements CITypeField { api_plural_name }

    enum SDPODJsonKeys { id, name, status, status_code, response_status, list_info, start_index, has_more_rows }

    enum SDPODCIJsonKeys { entity, entity_id, identifier_value, ids, import_history, meta, operation }

    enum SDPODResponseValues { success, COMPLETED }
}
