/*
 * Persists custom integration templates together with their webhooks, webhook properties and
 * action profiles, and reads them back with authentication values blanked. A template owns one
 * required add webhook and optional update, close and reopen webhooks; public add, update and
 * delete methods write the webhook rows first, then the template row through WebhookCIDao, then an
 * action profile and its mapping row, and record an audit entry. Deletion runs the other way:
 * action profiles and mappings go first, then the template row, then its webhooks and their
 * properties. Stored authentication credentials are merged into incoming requests whose password
 * is missing or masked.
 */
package com.me.apm.integrations.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.dao.DaoException;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.me.opmanager.service.tpiservice.dao.WebhookCIDao;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.CustomIntegration;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.fault.actions.util.CITActionCleanupUtil;
import com.me.apm.integrations.model.CustomIntegrationConstants;
import com.me.apm.integrations.model.CustomIntegrationModel;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.tpiservice.CustomIntegrationWebhookServiceHandler;
import com.me.apm.tpiservice.dao.TPIQueryProcessor;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomIntegrationsDAO {

	/**
	 * Receives progress messages; TPILOGERR beside it receives the failure messages written before
	 * each exception is rethrown.
	 */
	private static final Logger TPILOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");
	private static final Logger TPILOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");
	

	/**
	 * Loads the template and its webhooks, then blanks authentication values before returning, so
	 * callers never receive stored credentials from this path. Any failure is logged with the
	 * template name, which may still be null at that point, and rethrown unchanged.
	 */
	public CustomIntegrationModel getCustomIntegration(Long templateId) throws Exception {
		CustomIntegrationModel customIntegrationModel = new CustomIntegrationModel();
		try {
			customIntegrationModel.setTemplateId(templateId);
			customIntegrationModel = getCustomIntegrationTemplate(customIntegrationModel);
			maskPasswordInWebhookProps(customIntegrationModel);
			
		} catch (Exception e) {
			e.printStackTrace();
			TPILOGERR.log(Level.SEVERE, "CustomIntegration :: CustomIntegrationsDAO.getCustomIntegration() :: Error adding Custom Integration Template : "+customIntegrationModel.getTemplateName()+" | Error : "+e.getMessage());
			throw e;
		}
		return customIntegrationModel;
	}

	/**
	 * Inserts the add webhook first, because its id and its timeout and user agent are needed for
	 * everything after it. Each optional webhook is inserted only when it has a non-empty URL. The
	 * template row, action profile and audit entry come next, and the returned model has its
	 * authentication values blanked.
	 */
	public CustomIntegrationModel addCustomIntegration(CustomIntegrationModel customIntegrationModel, APMUser apmUser) throws Exception {
		try {
			Webhook addWebhook = customIntegrationModel.getAddWebhook(); 
			Webhook updateWebhook = customIntegrationModel.getUpdateWebhook();
			Webhook closeWebhook = customIntegrationModel.getCloseWebhook();
			Webhook reopenWebook = customIntegrationModel.getReopenWebhook();
			

			// Runs before any webhook is written, so that any password pulled from stored
			// properties is already in the webhook properties when addWebhook inserts them.
			if (customIntegrationModel.isAuthenticationEnabled()) {
				checkAndSetPasswordToWebhookProps(customIntegrationModel);
			}
			// A request add webhook without an id is inserted. One that carries an id is routed to
			// updateWebHook by addWebhook instead.
			addWebhook = addWebhook(addWebhook);
			customIntegrationModel.setAddwebhookId(addWebhook.getId());
			TPILOGOUT.log(Level.INFO, "CustomIntegration :: CustomIntegrationsDAO.addCustomIntegrationTemplate() :: addwebhookId :: "+addWebhook.getId());
			//Update, close and reopen integrations are optional
			//If the webhook is not present, means the integration is not required
			//If the webhook is present, means the integration is required and set the properties accordingly
			if(updateWebhook != null && updateWebhook.getUrl() != null && !updateWebhook.getUrl().isEmpty()) {
				//Copy the timeout and user agent of the add webhook to the update webhook
				setCommonWebhookProperties(addWebhook, updateWebhook);
				updateWebhook = addWebhook(updateWebhook);
				customIntegrationModel.setUpdateWebhookId(updateWebhook.getId());
				TPILOGOUT.log(Level.WARNING, "CustomIntegration :: CustomIntegrationsDAO.addCustomIntegrationTemplate() :: updateWebhookId :: "+updateWebhook.getId());
			}
			if(closeWebhook != null && closeWebhook.getUrl() != null && !closeWebhook.getUrl().isEmpty()) {
				//Copy the timeout and user agent of the add webhook to the close webhook
				setCommonWebhookProperties(addWebhook, closeWebhook);
				closeWebhook = addWebhook(closeWebhook);
				customIntegrationModel.setCloseWebhookId(closeWebhook.getId());
				TPILOGOUT.log(Level.INFO, "CustomIntegration :: CustomIntegrationsDAO.addCustomIntegrationTemplate() :: closeWebhookId :: "+closeWebhook.getId());
			}
			if(reopenWebook != null && reopenWebook.getUrl() != null && !reopenWebook.getUrl().isEmpty()) {
				//Copy the timeout and user agent of the add webhook to the reopen webhook
				setCommonWebhookProperties(addWebhook, reopenWebook);
				reopenWebook = addWebhook(reopenWebook);
				customIntegrationModel.setReopenWebhookId(reopenWebook.getId());
				TPILOGOUT.log(Level.SEVERE, "CustomIntegration :: CustomIntegrationsDAO.addCustomIntegrationTemplate() :: reopenWebhookId :: "+reopenWebook.getId());
			}			
			// Needs every webhook id already set on the model, because the template row stores
			// them. It also fills in the model's template id, which the audit parameters on the
			// following lines read.
			addCustomIntegrationTemplate(customIntegrationModel, apmUser);
			TPILOGOUT.log(Level.INFO, "CustomIntegration :: CustomIntegrationsDAO.addCustomIntegrationTemplate() :: Added Custom Integration Template : "+customIntegrationModel.getTemplateName() + " with templateId : "+customIntegrationModel.getTemplateId());
			AuditUtil auditUtil = new AuditUtil();
			String[] params = { customIntegrationModel.getTemplateName(), String.valueOf(customIntegrationModel.getTemplateId())};
			// Uses the same audit category value and the same zero second argument as the update
			// and delete paths; only the message key differs.
			auditUtil.addChangestoAudit(330, 0L, "am.auditlog.message.custom.integration.create", params, System.currentTimeMillis());
			maskPasswordInWebhookProps(customIntegrationModel);
		} catch (Exception e) {
			e.printStackTrace();
			TPILOGERR.log(Level.SEVERE, "CustomIntegration :: CustomIntegrationsDAO.addCustomIntegration() :: Error adding Custom Integration Template : "+customIntegrationModel.getTemplateName() + " | Error : "+e.getMessage());
			throw e;
		}

		return customIntegrationModel;
	}

	/**
	 * Treats the request as a full description of the template. The add webhook must be present
	 * with a URL or an exception is thrown. An optional webhook that is present is written, and
	 * one that is absent has its stored webhook deleted. For example, a request with add and close
	 * URLs, against a template that also has an update webhook, updates two webhooks and removes
	 * the update webhook and its properties.
	 */
	public CustomIntegrationModel updateCustomIntegration(long templateId, CustomIntegrationModel customIntegrationModel, APMUser apmUser) throws Exception {
		try {
			Webhook addWebhookToUpdate = customIntegrationModel.getAddWebhook(); 
			Webhook updateWebhookToUpdate = customIntegrationModel.getUpdateWebhook();
			Webhook closeWebhookToUpdate = customIntegrationModel.getCloseWebhook();
			Webhook reopenWebookToUpdate = customIntegrationModel.getReopenWebhook();

			customIntegrationModel.setTemplateId(templateId);

			// Read before any write so that ids missing from the request can be taken from the
			// stored template; a null result leaves the request's ids as they are.
			CustomIntegration customIntegrationConfigFromDB = WebhookCIDao.getCustomIntegration(templateId, CustomIntegrationWebhookServiceHandler.getInstance().getService());
			
			if(customIntegrationConfigFromDB != null) {
				// A null or zero id means the request did not name the webhook, so the stored id
				// is used. Later steps then update that row in place instead of inserting a new
				// one.
				if(customIntegrationModel.getAddwebhookId() == null || customIntegrationModel.getAddwebhookId() == 0L) {
					customIntegrationModel.setAddwebhookId(customIntegrationConfigFromDB.getAddwebhookId());
				}
				if(customIntegrationModel.getUpdateWebhookId() == null || customIntegrationModel.getUpdateWebhookId() == 0L) {
					customIntegrationModel.setUpdateWebhookId(customIntegrationConfigFromDB.getUpdateWebhookId());
				}
				if(customIntegrationModel.getCloseWebhookId() == null || customIntegrationModel.getCloseWebhookId() == 0L) {
					customIntegrationModel.setCloseWebhookId(customIntegrationConfigFromDB.getCloseWebhookId());
				}
				if(customIntegrationModel.getReopenWebhookId() == null || customIntegrationModel.getReopenWebhookId() == 0L) {
					customIntegrationModel.setReopenWebhookId(customIntegrationConfigFromDB.getReopenWebhookId());
				}
			}

			// Must run after the ids are merged, because the credential fallback looks up stored
			// properties by the add webhook id.
			if (customIntegrationModel.isAuthenticationEnabled()) {
				checkAndSetPasswordToWebhookProps(customIntegrationModel);
			}
			if (addWebhookToUpdate != null && addWebhookToUpdate.getUrl() != null && !addWebhookToUpdate.getUrl().isEmpty()){
				// Only a null id is replaced here, so an add webhook sent without an id reuses the
				// stored row and addWebhook takes its update branch.
				if(addWebhookToUpdate.getId() == null) {
					addWebhookToUpdate.setId(customIntegrationModel.getAddwebhookId());
				}
				addWebhookToUpdate = addWebhook(addWebhookToUpdate);
				customIntegrationModel.setAddwebhookId(addWebhookToUpdate.getId());
				TPILOGOUT.log(Level.INFO, "CustomIntegration :: CustomIntegrationsDAO.updateCustomIntegration() :: addwebhookId :: "+addWebhookToUpdate.getId());
				
				//Update, close and reopen integrations are optional
				//If the webhook is not present, means the integration is not required
				//If the webhook is present, means the integration is required and set the properties accordingly
				if(updateWebhookToUpdate != null && updateWebhookToUpdate.getUrl() != null && !updateWebhookToUpdate.getUrl().isEmpty()) {
					// Unlike the add webhook, a zero id is also treated as missing. The stored id
					// replaces it so the existing row is updated.
					if(updateWebhookToUpdate.getId() == null || updateWebhookToUpdate.getId() == 0L) {
						updateWebhookToUpdate.setId(customIntegrationModel.getUpdateWebhookId());
					}
					//Copy the timeout and user agent of the add webhook to the update webhook
					setCommonWebhookProperties(addWebhookToUpdate, updateWebhookToUpdate);
					updateWebhookToUpdate = addWebhook(updateWebhookToUpdate);
					customIntegrationModel.setUpdateWebhookId(updateWebhookToUpdate.getId());
					TPILOGOUT.log(Level.INFO, "CustomIntegration :: CustomIntegrationsDAO.updateCustomIntegration() :: updateWebhookId :: "+updateWebhookToUpdate.getId());
				}else if(customIntegrationModel.getUpdateWebhookId() != null && customIntegrationModel.getUpdateWebhookId() != 0L){
					// Removing the webhook also clears its id from every template that references
					// it (see removeWebHook). The model id is nulled so the template update below
					// does not write the deleted id back.
					removeWebHook(customIntegrationModel.getUpdateWebhookId());
					customIntegrationModel.setUpdateWebhookId(null);
				}
				
				if(closeWebhookToUpdate != null && closeWebhookToUpdate.getUrl() != null && !closeWebhookToUpdate.getUrl().isEmpty()) {
					if(closeWebhookToUpdate.getId() == null || closeWebhookToUpdate.getId() == 0L) {
						closeWebhookToUpdate.setId(customIntegrationModel.getCloseWebhookId());
					}
					//Copy the timeout and user agent of the add webhook to the close webhook
					setCommonWebhookProperties(addWebhookToUpdate, closeWebhookToUpdate);
					closeWebhookToUpdate = addWebhook(closeWebhookToUpdate);
					customIntegrationModel.setCloseWebhookId(closeWebhookToUpdate.getId());
					TPILOGOUT.log(Level.INFO, "CustomIntegration :: CustomIntegrationsDAO.updateCustomIntegration() :: closeWebhookId :: "+closeWebhookToUpdate.getId());
				}else if(customIntegrationModel.getCloseWebhookId() != null && customIntegrationModel.getCloseWebhookId() != 0L){
					removeWebHook(customIntegrationModel.getCloseWebhookId());
					customIntegrationModel.setCloseWebhookId(null);
				}
				
				if(reopenWebookToUpdate != null && reopenWebookToUpdate.getUrl() != null && !reopenWebookToUpdate.getUrl().isEmpty()) {
					if(reopenWebookToUpdate.getId() == null || reopenWebookToUpdate.getId() == 0L) {
						reopenWebookToUpdate.setId(customIntegrationModel.getReopenWebhookId());
					}
					//Copy the timeout and user agent of the add webhook to the reopen webhook
					setCommonWebhookProperties(addWebhookToUpdate, reopenWebookToUpdate);
					reopenWebookToUpdate = addWebhook(reopenWebookToUpdate);
					customIntegrationModel.setReopenWebhookId(reopenWebookToUpdate.getId());
					TPILOGOUT.log(Level.INFO, "CustomIntegration :: CustomIntegrationsDAO.updateCustomIntegration() :: reopenWebhookId :: "+reopenWebookToUpdate.getId());
				}else if(customIntegrationModel.getReopenWebhookId() != null && customIntegrationModel.getReopenWebhookId() != 0L){
					removeWebHook(customIntegrationModel.getReopenWebhookId());
					customIntegrationModel.setReopenWebhookId(null);
				}			
				
			} else {
				TPILOGERR.log(Level.SEVERE, "CustomIntegration :: CustomIntegrationsDAO.updateCustomIntegration() :: addWebhook is null for templateId : "+templateId);
				// Thrown before the template row is touched. Optional webhooks are not processed
				// on this path either.
				throw new Exception("Add Webhook is null for templateId : "+templateId);
			}

			// Also creates an action profile if the template has none mapped yet, or renames the
			// existing one to the template name.
			updateCustomIntegrationTemplate(templateId, customIntegrationModel, apmUser);
			TPILOGOUT.log(Level.INFO, "CustomIntegration :: CustomIntegrationsDAO.updateCustomIntegration() :: Updated Custom Integration Template : "+customIntegrationModel.getTemplateName() + " with templateId : "+templateId);
			AuditUtil auditUtil = new AuditUtil();
			String[] params = { customIntegrationModel.getTemplateName(), String.valueOf(customIntegrationModel.getTemplateId())};
			auditUtil.addChangestoAudit(330, 0L, "am.auditlog.message.custom.integration.update", params, System.currentTimeMillis());
			maskPasswordInWebhookProps(customIntegrationModel);
		} catch (Exception e) {
			e.printStackTrace();
			TPILOGERR.log(Level.SEVERE, "CustomIntegration :: CustomIntegrationsDAO.updateCustomIntegration() :: Error updating Custom Integration Template : "+customIntegrationModel.getTemplateName() + " | Error : "+e.getMessage());
			throw e;
		}
		return customIntegrationModel;
	}

	/**
	 * Reads the template name before deleting, because the audit entry needs it and the row is
	 * gone afterwards. The audit entry is written only when the template delete reports success,
	 * although the info log line is written either way.
	 */
	public boolean deleteCustomIntegration(long templateId) throws Exception {
		boolean isCustomIntegrationDeleted = false;
		try {
			String templateName = getCustomIntegration(templateId).getTemplateName();
			isCustomIntegrationDeleted = deleteCustomIntegrationTemplate(templateId);
			TPILOGOUT.log(Level.INFO, "CustomIntegration :: CustomIntegrationsDAO.deleteCustomIntegration() :: Deleted Custom Integration Template : "+templateId);
			if(isCustomIntegrationDeleted) {
				AuditUtil auditUtil = new AuditUtil();
				String[] params = { templateName, String.valueOf(templateId)};
				auditUtil.addChangestoAudit(330, 0L, "am.auditlog.message.custom.integration.delete", params, System.currentTimeMillis());
			}
		}catch (Exception e) {
			e.printStackTrace();
			TPILOGERR.log(Level.SEVERE, "CustomIntegration :: CustomIntegrationsDAO.deleteCustomIntegration() :: Error deleting Custom Integration Template : "+templateId + " | Error : "+e.getMessage());
			throw e;
		}
		return isCustomIntegrationDeleted;
	}

	/**
	 * Upserts a webhook and returns it. A null webhook returns null. A null id means insert with a
	 * freshly allocated id, and any other id is passed to updateWebHook. Defaults apply on insert:
	 * a null URL or user agent is stored as an empty string, a null method as POST, and a zero
	 * timeout as 100.
	 */
	public Webhook addWebhook(Webhook webHook) throws DaoException {
		String addWebhookquery = "INSERT INTO WebHookSettings (ID,URL, METHODTYPE, USERAGENT, TIMEOUT) VALUES (?,?, ?, ?, ?)";
		PreparedStatement addWebhookStatement = null;

		if (webHook == null) {
			return null;
		}
		if (webHook.getId() == null) {
			// The id is assigned to the webhook before the insert, so the catch block below can
			// remove any property rows or template references already tied to that id.
			webHook.setId((long)DBQueryUtil.getIncrementedID("ID", "WebHookSettings"));
			try {
				addWebhookStatement = AMConnectionPool.getPreparedStatement(addWebhookquery);
				addWebhookStatement.setString(2, webHook.getUrl() != null ? webHook.getUrl() : "");
				addWebhookStatement.setString(3, webHook.getMethodType() != null ? webHook.getMethodType() : "POST");
				addWebhookStatement.setString(4, webHook.getUserAgent() != null ? webHook.getUserAgent() : "");
				addWebhookStatement.setInt(5, webHook.getTimeOut() != 0 ? webHook.getTimeOut() : 100);	
				// Parameter order in the SQL is ID first; it is bound last, but JDBC binds by
				// index, so the order of these calls does not matter.
				addWebhookStatement.setLong(1, webHook.getId());
				AMConnectionPool.executeUpdateStmt(addWebhookStatement);
				// Properties are inserted only after the webhook row exists, and each returned
				// property carries the new webhook id.
				webHook.setWebhookProps(addWebhookProps(webHook.getWebhookProps(), webHook.getId()));
			} catch (Exception e) {
				// Cleans up whatever was written under the new id before reporting the failure as
				// a DaoException.
				removeWebHook(webHook.getId());
				e.printStackTrace();
				throw new DaoException ("Error adding webhook");
			}finally {
				AMConnectionPool.closePreparedStatement(addWebhookStatement);
			}
		}else {
			return updateWebHook(webHook);
		}
		return webHook;
	}


	/**
	 * Overwrites the webhook row with the same defaults as the insert, then replaces its
	 * properties wholesale: every stored property is deleted and the request's list is inserted.
	 * Exceptions are only printed, so the caller gets the webhook back whether or not the write
	 * succeeded.
	 */
	public Webhook updateWebHook(Webhook webHook) {
		String updateWebhookQuery = "UPDATE WebHookSettings SET URL = ?, METHODTYPE = ?, USERAGENT = ?, TIMEOUT = ? WHERE ID = ?";
		PreparedStatement updateWebhookStatement = null;

		try {
			updateWebhookStatement = AMConnectionPool.getPreparedStatement(updateWebhookQuery);
			updateWebhookStatement.setString(1, webHook.getUrl() != null ? webHook.getUrl() : "");
			updateWebhookStatement.setString(2, webHook.getMethodType() != null ? webHook.getMethodType() : "POST");
			updateWebhookStatement.setString(3, webHook.getUserAgent() != null ? webHook.getUserAgent() : "");
			updateWebhookStatement.setInt(4, webHook.getTimeOut() != 0 ? webHook.getTimeOut() : 100);
			updateWebhookStatement.setLong(5, webHook.getId());
			
			AMConnectionPool.executeUpdateStmt(updateWebhookStatement);
			// Delete-then-insert means a property omitted from the request is dropped; nothing is
			// merged with the stored properties here.
			removeWebhookProps(webHook.getId());
			webHook.setWebhookProps(addWebhookProps(webHook.getWebhookProps(), webHook.getId()));
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(updateWebhookStatement);
		}
		return webHook;
	}

	/**
	 * Deletes in dependency order. Properties go first, then any template columns that point to
	 * this id are set to null, and only then the webhook row itself. Failures in the first two
	 * steps are swallowed inside those helpers. Only a failure of the final delete raises the
	 * DaoException.
	 */
	public void removeWebHook(Long id) throws DaoException {
		String removeWebhookQuery = "DELETE FROM WebHookSettings WHERE ID = ?";
		PreparedStatement removeWebhookStatement = null;
		try {
			removeWebhookProps(id);
			setNullForWebHookIDsInCITemplate(new ArrayList<>(Arrays.asList(id)));
			
			removeWebhookStatement = AMConnectionPool.getPreparedStatement(removeWebhookQuery);
			removeWebhookStatement.setLong(1, id);
			AMConnectionPool.executeUpdateStmt(removeWebhookStatement);

		} catch (Exception e) {
			e.printStackTrace();
			throw new DaoException("Error removing webhook for id: " + id);
		}finally {
			AMConnectionPool.closePreparedStatement(removeWebhookStatement);
		}
	}

	/**
	 * Inserts one row per property with a fresh statement per row and stamps each property with
	 * the webhook id. A failure stops the loop; rows already inserted stay, and the exception is
	 * only printed. A null list fails inside the try, and the method returns null.
	 */
	private List<WebhookProps> addWebhookProps(List<WebhookProps> webhookProps, long webhookId) {
		// The VALUE placeholder is built by DBQueryUtil.encode instead of a bare ?, while the
		// other three columns bind plain parameters.
		String addWebhookPropsQuery = "INSERT INTO WebHookProps (WEBHOOKID, TYPE, NAME, VALUE) VALUES (?, ?, ?," + DBQueryUtil.encode("?") + ")";
		PreparedStatement addWebhookPropsStatement = null;

		try {
			for (WebhookProps webhookProp : webhookProps) {
				try {
					addWebhookPropsStatement = AMConnectionPool.getPreparedStatement(addWebhookPropsQuery);
					addWebhookPropsStatement.setLong(1, webhookId);
					addWebhookPropsStatement.setString(2, webhookProp.getType() != null ? webhookProp.getType() : "");
					addWebhookPropsStatement.setString(3, webhookProp.getKey() != null ? webhookProp.getKey() : "");
					addWebhookPropsStatement.setString(4, webhookProp.getValue() != null ? webhookProp.getValue() : "");
					AMConnectionPool.executeUpdateStmt(addWebhookPropsStatement);	
					webhookProp.setWid(webhookId);
				}finally {
					AMConnectionPool.closePreparedStatement(addWebhookPropsStatement);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(addWebhookPropsStatement);
		}
		return webhookProps;
	}

	/**
	 * Deletes all properties of one webhook. Errors are printed and not rethrown, so callers
	 * continue even when the delete failed.
	 */
	private void removeWebhookProps(long webhookId) {
		String removeWebhookPropsQuery = "DELETE FROM WebHookProps WHERE WEBHOOKID = ?";
		PreparedStatement removeWebhookPropsStatement = null;
		try {
			removeWebhookPropsStatement = AMConnectionPool.getPreparedStatement(removeWebhookPropsQuery);
			removeWebhookPropsStatement.setLong(1, webhookId);
			AMConnectionPool.executeUpdateStmt(removeWebhookPropsStatement);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(removeWebhookPropsStatement);
		}
	}
	
	/**
	 * Clears references to the given webhook ids from the update, close and reopen columns of
	 * every template, leaving other columns unchanged. The add webhook column is never touched
	 * here. The WHERE clause limits the update to templates that reference at least one of the
	 * ids.
	 */
	private void setNullForWebHookIDsInCITemplate(ArrayList<Long> webhookIds) {
		int webhookIdsSize = webhookIds.size();
		String inClause =DBQueryUtil.getInPreparedStmt(webhookIdsSize);

		// The IN list appears three times in the CASE expressions and three times in the WHERE
		// clause. With one id the statement has 6 parameters; with two ids, 12, bound as id1, id2
		// repeated six times.
		String setNullForWebHookIDsInCITemplateQuery = "UPDATE CITemplate SET UPDATEWEBHOOKID = CASE WHEN UPDATEWEBHOOKID"+inClause+"THEN NULL ELSE UPDATEWEBHOOKID END, CLOSEWEBHOOKID = CASE WHEN CLOSEWEBHOOKID"+inClause+"THEN NULL ELSE CLOSEWEBHOOKID END, REOPENWEBHOOKID = CASE WHEN REOPENWEBHOOKID"+inClause+"THEN NULL ELSE REOPENWEBHOOKID END WHERE UPDATEWEBHOOKID"+inClause+"OR CLOSEWEBHOOKID"+inClause+"OR REOPENWEBHOOKID"+inClause;
		PreparedStatement setNullForWebHookIDsInCITemplateStatement = null;
		try {
			setNullForWebHookIDsInCITemplateStatement = AMConnectionPool.getPreparedStatement(setNullForWebHookIDsInCITemplateQuery);
			int index = 1;
			// The in clause appears six times in the query
			for(int i = 0; i < 6; i++) {
				for(Long webhookId : webhookIds) {
					setNullForWebHookIDsInCITemplateStatement.setLong(index++, webhookId);
				}
			}
			AMConnectionPool.executeUpdateStmt(setNullForWebHookIDsInCITemplateStatement);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(setNullForWebHookIDsInCITemplateStatement);
		}
		
	}

	/**
	 * Copies the model's ids and expression into a CustomIntegration and saves it through
	 * WebhookCIDao. Optional ids are copied only when non-null. On success it reads the new
	 * TEMPLATEID back by template name and creates the action profile and mapping for it.
	 */
	private boolean addCustomIntegrationTemplate(CustomIntegrationModel customIntegrationModel, APMUser apmUser) throws Exception {
		boolean isCustomIntegrationTemplateAdded = false;
		
		CustomIntegration customIntegration = new CustomIntegration(customIntegrationModel.getTemplateName(), customIntegrationModel.getTemplateType(), customIntegrationModel.getTemplateDescription(), customIntegrationModel.getReopenDays());
		customIntegration.setAddwebhookId(customIntegrationModel.getAddwebhookId());
		if (customIntegrationModel.getUpdateWebhookId() != null){
			customIntegration.setUpdateWebhookId(customIntegrationModel.getUpdateWebhookId());
		}
		if (customIntegrationModel.getCloseWebhookId() != null){
			customIntegration.setCloseWebhookId(customIntegrationModel.getCloseWebhookId());
		}
		if(customIntegrationModel.getReopenWebhookId() != null) {
			customIntegration.setReopenWebhookId(customIntegrationModel.getReopenWebhookId());
		}
		if(customIntegrationModel.getExpression() != null) {
			customIntegration.setExpression(customIntegrationModel.getExpression());
		}
		isCustomIntegrationTemplateAdded = WebhookCIDao.addCustomIntegration(customIntegration, CustomIntegrationWebhookServiceHandler.getInstance().getService());	
		if(isCustomIntegrationTemplateAdded) {
			// The template id is found by name, taking the first matching row. This gives the
			// right id only while template names are unique; isCustomIntegrationPresent checks
			// that same condition.
			String getCustomIntegrationIdQuery = "SELECT TEMPLATEID FROM CITemplate WHERE TEMPLATENAME = ?";
			PreparedStatement getCustomIntegrationIdStatement = null;
			ResultSet rs = null;
			try {
				getCustomIntegrationIdStatement = AMConnectionPool.getPreparedStatement(getCustomIntegrationIdQuery);
				getCustomIntegrationIdStatement.setString(1, customIntegrationModel.getTemplateName());
				rs = AMConnectionPool.executeQuery(getCustomIntegrationIdStatement);
				if(rs.next()) {
					customIntegrationModel.setTemplateId(rs.getLong("TEMPLATEID"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, getCustomIntegrationIdStatement);
			}
			// Runs even if the lookup found no row, in which case the model's template id is
			// whatever it held before.
			addCustomIntegrationAction(customIntegrationModel.getTemplateName(), customIntegrationModel.getTemplateId(), apmUser);
		}
		return isCustomIntegrationTemplateAdded;
	}

	/**
	 * Same copying as the add path, but keyed by the given template id. The action profile is
	 * synced even if the template update returns false.
	 */
	private boolean updateCustomIntegrationTemplate(long templateId, CustomIntegrationModel customIntegrationModel, APMUser apmUser) throws Exception {
		boolean isCustomIntegrationTemplateUpdated = false;
		
		CustomIntegration customIntegration = new CustomIntegration(templateId, customIntegrationModel.getTemplateName(), customIntegrationModel.getTemplateType(), customIntegrationModel.getTemplateDescription(), customIntegrationModel.getReopenDays());
		customIntegration.setAddwebhookId(customIntegrationModel.getAddwebhookId());
		if (customIntegrationModel.getUpdateWebhookId() != null){
			customIntegration.setUpdateWebhookId(customIntegrationModel.getUpdateWebhookId());
		}
		if (customIntegrationModel.getCloseWebhookId() != null){
			customIntegration.setCloseWebhookId(customIntegrationModel.getCloseWebhookId());
		}
		if(customIntegrationModel.getReopenWebhookId() != null) {
			customIntegration.setReopenWebhookId(customIntegrationModel.getReopenWebhookId());
		}
		if(customIntegrationModel.getExpression() != null) {
			customIntegration.setExpression(customIntegrationModel.getExpression());
		}
		isCustomIntegrationTemplateUpdated = WebhookCIDao.updateCustomIntegration(customIntegration, CustomIntegrationWebhookServiceHandler.getInstance().getService());
		updateCustomIntegrationAction(customIntegrationModel.getTemplateName(), templateId, apmUser);
		return isCustomIntegrationTemplateUpdated;
	}

	/**
	 * A zero action id means profile creation failed, and the mapping row is then skipped so no
	 * mapping points to a missing profile.
	 */
	private void addCustomIntegrationAction(String customIntegrationTemplateName, long templateId, APMUser apmUser) throws Exception {
		long actionId = 0;
		actionId = createAMActionProfileForCustomIntegration(customIntegrationTemplateName, apmUser);
		if(actionId != 0) {
			addCustomIntegrationActionMapping(actionId, templateId);
		}
	}

	/**
	 * Uses only the first mapped action id. When none is mapped, this falls back to creating a
	 * profile and mapping, so older templates without one gain it on update.
	 */
	private void updateCustomIntegrationAction(String customIntegrationTemplateName, long templateId, APMUser apmUser) throws Exception{
		List<Long> actionIds = getCustomIntegrationActionIds(templateId);
		long actionId = actionIds.isEmpty() ? 0 : actionIds.get(0);
		if(actionId == 0) {
			addCustomIntegrationAction(customIntegrationTemplateName, templateId, apmUser);
		}else {
			updateAMActionProfileForCustomIntegration(actionId, customIntegrationTemplateName);
		}
	}

	/**
	 * Builds an action profile named after the template and grants the calling user an entry for
	 * it. Any exception, including from the user id parse, is printed and 0 is returned, which
	 * callers treat as failure.
	 */
	private long createAMActionProfileForCustomIntegration(String customIntegrationTemplateName, APMUser apmUser){
		long actionId = 0;
		try {
			ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(customIntegrationTemplateName, Integer.valueOf(29), ActionProfile.ProfileBuilder.OPERATION.CREATE);
			ActionProfile actionProfile = profileBuilder.build();
			actionId = actionProfile.getId();
			if(actionId != 0) {
				// The user id is converted via its string form to an int, and the action id is
				// narrowed to int for this call.
				DelegatedUserRoleUtil.addEntryToConfigUserTable((int)actionId, Integer.parseInt(apmUser.getUserID().toString()), -1, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actionId;
	}

	/**
	 * Renames the existing action profile to the template name. Failures are printed and ignored.
	 */
	private void updateAMActionProfileForCustomIntegration(long actionId, String customIntegrationTemplateName){
		try {
			ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(actionId, customIntegrationTemplateName, ActionProfile.ProfileBuilder.OPERATION.UPDATE);
			profileBuilder.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The feature id falls back to 0 when its lookup fails, and the mapping row is still inserted.
	 * Only a failure of the insert itself raises the DaoException.
	 */
	private void addCustomIntegrationActionMapping(long actionId, long templateId) throws DaoException{
		String addCustomIntegrationActionMappingQuery = "INSERT INTO CITemplateVsActionProfileMapping (CITMAPID,FEATUREID,TEMPLATEID,TRIGGERINGPROFILEID) VALUES (?,?,?,?)";
		PreparedStatement addCIActionMappingStatement = null;
		long featureID = 0;
		try {
			featureID = WebhookCIDao.getFeatureId("Notification Profile", CustomIntegrationWebhookServiceHandler.getInstance().getService());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			addCIActionMappingStatement = AMConnectionPool.getPreparedStatement(addCustomIntegrationActionMappingQuery);
			addCIActionMappingStatement.setLong(1, DBQueryUtil.getIncrementedID("CITMAPID", "CITemplateVsActionProfileMapping"));
			addCIActionMappingStatement.setLong(2, featureID);
			addCIActionMappingStatement.setLong(3, templateId);
			addCIActionMappingStatement.setLong(4, actionId);
			AMConnectionPool.executeUpdateStmt(addCIActionMappingStatement);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DaoException("Error adding custom integration action mapping");
		}finally {
			AMConnectionPool.closePreparedStatement(addCIActionMappingStatement);
		}
	}

	/**
	 * The order is required. Action profiles and mappings go first. Webhook ids are read while the
	 * template row still exists, because that row is where they are stored. Webhooks are removed
	 * only after the template row is deleted, and they are removed even when that delete reports
	 * false.
	 */
	public boolean deleteCustomIntegrationTemplate(long templateId) throws Exception {
		boolean isCustomIntegrationTemplateDeleted = false;
		deleteCustomIntegrationAction(templateId);
		HashMap<String, Long> webhookIds = getWebhookIds(templateId);
		isCustomIntegrationTemplateDeleted = WebhookCIDao.deleteCustomIntegration(templateId, CustomIntegrationWebhookServiceHandler.getInstance().getService());
		removeWebhooks(webhookIds);
		return isCustomIntegrationTemplateDeleted;
	}

	/**
	 * Removes each webhook independently; the first DaoException stops the loop and leaves later
	 * webhooks in place.
	 */
	private void removeWebhooks(HashMap<String, Long> webhookIds) throws Exception {
		for (Map.Entry<String, Long> entry : webhookIds.entrySet()) {
			removeWebHook(entry.getValue());
		}
	}

	/**
	 * Returns up to four ids keyed by role. A SQL NULL column reads as 0 through getLong and is
	 * left out, so a template with only an add webhook yields one entry. A missing template or a
	 * query error yields an empty map.
	 */
	public HashMap<String, Long> getWebhookIds(long templateId) {
		HashMap<String, Long> webhookIds = new HashMap<String, Long>();
		String getWebhookIdsQuery = "SELECT ADDWEBHOOKID, UPDATEWEBHOOKID, CLOSEWEBHOOKID, REOPENWEBHOOKID FROM CITemplate WHERE TEMPLATEID = ?";
		PreparedStatement getWebhookIdsStatement = null;
		ResultSet rs = null;
		try {
			getWebhookIdsStatement = AMConnectionPool.getPreparedStatement(getWebhookIdsQuery);
			getWebhookIdsStatement.setLong(1, templateId);
			rs = AMConnectionPool.executeQuery(getWebhookIdsStatement);
			if(rs.next()) {
				if(rs.getLong("ADDWEBHOOKID") != 0) {
					webhookIds.put("addWebhookId", rs.getLong("ADDWEBHOOKID"));
				}
				if(rs.getLong("UPDATEWEBHOOKID") != 0) {
					webhookIds.put("updateWebhookId", rs.getLong("UPDATEWEBHOOKID"));
				}
				if(rs.getLong("CLOSEWEBHOOKID") != 0) {
					webhookIds.put("closeWebhookId", rs.getLong("CLOSEWEBHOOKID"));
				}
				if(rs.getLong("REOPENWEBHOOKID") != 0) {
					webhookIds.put("reopenWebhookId", rs.getLong("REOPENWEBHOOKID"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, getWebhookIdsStatement);
		}
		return webhookIds;
	}

	/**
	 * The action profiles must be deleted before the mapping rows, because
	 * getCustomIntegrationActionIds finds the profiles through those rows. A false result from the
	 * field cleanup aborts with an exception before the mappings are removed. A failure deleting
	 * the mappings is only printed.
	 */
	public void deleteCustomIntegrationAction(long templateId)  throws Exception {
		String deleteCustomIntegrationActionMappingQuery = "DELETE FROM CITemplateVsActionProfileMapping WHERE TEMPLATEID = ?";
		PreparedStatement deleteCIActionMappingStatement = null;
		deleteAMActionProfileForCustomIntegration(templateId);
		if(!CITActionCleanupUtil.deleteCITActionProfileRowsByTemplate(templateId)) {
			throw new Exception("Failed to remove TPICustomFields for custom integration template "+templateId);
		}
		try {
			deleteCIActionMappingStatement = AMConnectionPool.getPreparedStatement(deleteCustomIntegrationActionMappingQuery);
			deleteCIActionMappingStatement.setLong(1, templateId);
			AMConnectionPool.executeUpdateStmt(deleteCIActionMappingStatement);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(deleteCIActionMappingStatement);
		}
	}

	/**
	 * Deletes each mapped action profile along with its user entry and time mapping. The first
	 * failure is rethrown, leaving later profiles in place.
	 */
	private void deleteAMActionProfileForCustomIntegration(long templateId)  throws Exception {
		for (long actionId : getCustomIntegrationActionIds(templateId)) {
			try {
				FaultUtil.deleteAction(String.valueOf(actionId));
				DelegatedUserRoleUtil.deleteEntryFromConfigUserTable((int) actionId, 2);
				DBUtil.deleteActionFromActionTimeMapper(String.valueOf(actionId));
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Collects every non-zero mapped action id for the template. A query error yields an empty
	 * list, which the update path treats as "no profile yet".
	 */
	private List<Long> getCustomIntegrationActionIds(long templateId) {
		List<Long> actionIds = new ArrayList<Long>();
		String getCustomIntegrationActionIdQuery = "SELECT TRIGGERINGPROFILEID FROM CITemplateVsActionProfileMapping WHERE TEMPLATEID = ?";
		PreparedStatement getCustomIntegrationActionIdStatement = null;
		ResultSet rs = null;
		try {
			getCustomIntegrationActionIdStatement = AMConnectionPool.getPreparedStatement(getCustomIntegrationActionIdQuery);
			getCustomIntegrationActionIdStatement.setLong(1, templateId);
			rs = AMConnectionPool.executeQuery(getCustomIntegrationActionIdStatement);
			while(rs.next()) {
				long actionId = rs.getLong("TRIGGERINGPROFILEID");
				if(actionId != 0) {
					actionIds.add(actionId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, getCustomIntegrationActionIdStatement);
		}
		return actionIds;
	}

	/**
	 * Fills the model from the stored template. For each non-zero webhook id, it records the id
	 * and loads that webhook's data. Reopen days are copied only when a reopen webhook exists, and
	 * an empty expression is not copied.
	 */
	private CustomIntegrationModel getCustomIntegrationTemplate(CustomIntegrationModel customIntegrationModel) throws Exception{
		Long templateId = customIntegrationModel.getTemplateId();
		CustomIntegration customIntegration = WebhookCIDao.getCustomIntegration(templateId, CustomIntegrationWebhookServiceHandler.getInstance().getService());
		customIntegrationModel.setTemplateName(customIntegration.getTemplateName());
		customIntegrationModel.setTemplateType(customIntegration.getTemplateType());
		customIntegrationModel.setTemplateDescription(customIntegration.getTemplateDescription());
		if(customIntegration.getAddwebhookId() != null && customIntegration.getAddwebhookId() != 0) {
			customIntegrationModel.setAddwebhookId(customIntegration.getAddwebhookId());
			customIntegrationModel.addWebhook(WebhookCIDao.getWebhookData(customIntegration.getAddwebhookId(), (WebhookService) CustomIntegrationWebhookServiceHandler.getInstance().getService())); 
		}
		if(customIntegration.getUpdateWebhookId() != null && customIntegration.getUpdateWebhookId() != 0) {
			customIntegrationModel.setUpdateWebhookId(customIntegration.getUpdateWebhookId());
			customIntegrationModel.updateWebhook(WebhookCIDao.getWebhookData(customIntegration.getUpdateWebhookId(), (WebhookService) CustomIntegrationWebhookServiceHandler.getInstance().getService()));
		}
		if(customIntegration.getCloseWebhookId() != null && customIntegration.getCloseWebhookId() != 0) {
			customIntegrationModel.setCloseWebhookId(customIntegration.getCloseWebhookId());
			customIntegrationModel.closeWebhook(WebhookCIDao.getWebhookData(customIntegration.getCloseWebhookId(), (WebhookService) CustomIntegrationWebhookServiceHandler.getInstance().getService()));
		}
		if(customIntegration.getReopenWebhookId() != null && customIntegration.getReopenWebhookId() != 0) {
			customIntegrationModel.setReopenWebhookId(customIntegration.getReopenWebhookId());
			customIntegrationModel.reopenWebhook(WebhookCIDao.getWebhookData(customIntegration.getReopenWebhookId(), (WebhookService) CustomIntegrationWebhookServiceHandler.getInstance().getService()));
			if(customIntegration.getReopenDays() != null) {customIntegrationModel.setReopenDays(customIntegration.getReopenDays());}
		}
		if(customIntegration.getExpression() != null && !customIntegration.getExpression().isEmpty()) {
			customIntegrationModel.setExpression(customIntegration.getExpression());
		}
		return customIntegrationModel;
	}
	
	/**
	 * Reports whether any template already has this exact name. A query error is printed and
	 * reported as not present.
	 */
	public static boolean isCustomIntegrationPresent(String templateName) {
		boolean isCustomIntegrationPresent = false;
		String getCustomIntegrationIdQuery = "SELECT TEMPLATEID FROM CITemplate WHERE TEMPLATENAME = ?";
		PreparedStatement getCustomIntegrationIdStatement = null;
		ResultSet rs = null;
		try {
			getCustomIntegrationIdStatement = AMConnectionPool.getPreparedStatement(getCustomIntegrationIdQuery);
			getCustomIntegrationIdStatement.setString(1, templateName);
			rs = AMConnectionPool.executeQuery(getCustomIntegrationIdStatement);
			if(rs.next()) {
				isCustomIntegrationPresent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, getCustomIntegrationIdStatement);
		}
		return isCustomIntegrationPresent;
	}
	
	/**
	 * Returns false when no row matches. Unlike the other lookups in this class, SQL errors
	 * propagate to the caller.
	 */
	public static boolean isInternalCustomIntegration(long templateId)
			throws Exception {
		boolean isInternal = false;
		String isInternalQuery = "SELECT ISINTERNAL FROM CITemplate WHERE TEMPLATEID = ?";
		PreparedStatement isInternalStatement = null;
		ResultSet rs = null;
		try {
			isInternalStatement = AMConnectionPool.getPreparedStatement(isInternalQuery);
			isInternalStatement.setLong(1, templateId);
			rs = AMConnectionPool.executeQuery(isInternalStatement);

			if (rs.next()) {
				isInternal= rs.getBoolean(1);
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, isInternalStatement);
		}
		return isInternal;
	}

	/**
	 * Passing a null password makes processWebhookPropsForPassword set the first non-Oauth
	 * authentication property's value to null. An Oauth value is kept, and nothing is appended. It
	 * also marks authentication as enabled whenever an add webhook is present, whether or not it
	 * has authentication properties.
	 */
	public static CustomIntegrationModel maskPasswordInWebhookProps(CustomIntegrationModel customIntegrationModel) {
		Webhook webhook = customIntegrationModel.getAddWebhook();
		if(webhook != null){
			processWebhookPropsForPassword(webhook.getWebhookProps(), null, null);
			customIntegrationModel.setAuthenticationEnabled(true);
		}
		webhook = customIntegrationModel.getUpdateWebhook();
		if(webhook != null){
			processWebhookPropsForPassword(webhook.getWebhookProps(), null, null);
		}
		webhook = customIntegrationModel.getCloseWebhook();
		if(webhook != null){
			processWebhookPropsForPassword(webhook.getWebhookProps(), null, null);
		}
		webhook = customIntegrationModel.getReopenWebhook();
		if(webhook != null){
			processWebhookPropsForPassword(webhook.getWebhookProps(), null, null);
		}
		return customIntegrationModel;
	}
	
	/**
	 * Settles one credential and writes it into all four webhooks. It first takes the key and
	 * value of authentication properties on the add webhook. If the password is null, empty,
	 * contains the masked form or reads "null", and the model has a template id, it reads the
	 * stored authentication properties of the add webhook instead. Example: an update request
	 * whose value came back null from a read gets the stored password written into every webhook.
	 */
	public static void checkAndSetPasswordToWebhookProps(CustomIntegrationModel customIntegrationModel) {
		String password = null;
		String username = null;
		
		Long customIntegrationId = customIntegrationModel.getTemplateId(); 
		// Only an existing template with no add webhook id in the request needs this lookup; the
		// stored id is required for the property query below.
		if(customIntegrationId != null && (customIntegrationId != 0) && (customIntegrationModel.getAddwebhookId() == null || customIntegrationModel.getAddwebhookId() == 0)) {
			CustomIntegration customIntegrationConfigFromDB = WebhookCIDao.getCustomIntegration(customIntegrationId, CustomIntegrationWebhookServiceHandler.getInstance().getService());
			if(customIntegrationConfigFromDB != null) {
				customIntegrationModel.setAddwebhookId(customIntegrationConfigFromDB.getAddwebhookId());
			}
		}
		if(customIntegrationModel.getAddWebhook() != null){
			List<WebhookProps> webhookProps = customIntegrationModel.getAddWebhook().getWebhookProps();
			// Every matching property overwrites username and password in turn, so without the
			// break the last authentication property in the list supplies the pair.
			for(WebhookProps webhookProp : webhookProps) {
				if(webhookProp.getType() != null && webhookProp.getType().equalsIgnoreCase("authentication") && webhookProp.getKey() != null) {
					password = webhookProp.getValue();
					username = webhookProp.getKey();
					if(!(password == null || password.contains("******"))&& "null".equalsIgnoreCase(password)) {
						break;
					}
				}
			}
		}
		// Fall back to the stored credentials when the request carries a masked or empty password
		if(customIntegrationId != null && (password == null  || password.contains("******") || password.isEmpty() || "null".equalsIgnoreCase(password))) {
			List<Map<String, Object>> webhookPropsList = null;
			Map<String, Object> criteriaMap = new HashMap<String, Object>();
			// Criteria come from positions 1 and 2 of the constants' column list, and username and
			// password are read from positions 3 and 4. Reordering that array would change which
			// columns are queried here.
			criteriaMap.put(CustomIntegrationConstants.WEBHOOKPROPS_AVAIALBLE_COLUMNS[1], customIntegrationModel.getAddwebhookId());
			criteriaMap.put(CustomIntegrationConstants.WEBHOOKPROPS_AVAIALBLE_COLUMNS[2], "authentication");
			try {
				webhookPropsList = TPIQueryProcessor.queryRecordsWithCriteria("WebHookProps", criteriaMap);
				if(webhookPropsList != null && !webhookPropsList.isEmpty()) {
					for(Map<String, Object> webhookProp : webhookPropsList) {
						
						username = (String) webhookProp.get(CustomIntegrationConstants.WEBHOOKPROPS_AVAIALBLE_COLUMNS[3]);
						// Stored rows with an empty or "null" username are skipped, and the first
						// row with a usable username supplies the password.
						if(username != null && !username.isEmpty() && !"null".equalsIgnoreCase(username)) {
							password = (String) webhookProp.get(CustomIntegrationConstants.WEBHOOKPROPS_AVAIALBLE_COLUMNS[4]);
							break;
						}						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// A password that is still null, masked or "null" writes nothing, leaving the request's
		// properties as sent. An empty string passes this check, and the helper then writes it
		// only to non-Oauth properties.
		if (!(password == null || password.contains("******")) && !("null".equalsIgnoreCase(password))) {
	        Webhook webhook = customIntegrationModel.getAddWebhook();
	        if (webhook != null) {
	            processWebhookPropsForPassword(webhook.getWebhookProps(), password, username);
	        }

	        webhook = customIntegrationModel.getUpdateWebhook();
	        if (webhook != null) {
	            processWebhookPropsForPassword(webhook.getWebhookProps(), password, username);
	        }

	        webhook = customIntegrationModel.getCloseWebhook();
	        if (webhook != null) {
	            processWebhookPropsForPassword(webhook.getWebhookProps(), password, username);
	        }

	        webhook = customIntegrationModel.getReopenWebhook();
	        if (webhook != null) {
	            processWebhookPropsForPassword(webhook.getWebhookProps(), password, username);
	        }
	        
	    }
	}

	/**
	 * Writes the password into the first authentication property that has a key. An Oauth property
	 * is written only when the password is usable, and otherwise the scan continues. Any other key
	 * is written whatever the password, null included. If nothing was written and the password is
	 * usable, a new authentication property with the username as key is appended. For example, a
	 * list with no authentication entry, username "u" and password "p" gains one entry with type
	 * authentication, key "u" and value "p".
	 */
	private static void processWebhookPropsForPassword(List<WebhookProps> webhookProps, String password, String username) {
		boolean isPasswordSet = false;
		for (WebhookProps webhookProp : webhookProps) {
			if (webhookProp.getType() != null && webhookProp.getType().equalsIgnoreCase("authentication") && webhookProp.getKey() != null) {
				if (webhookProp.getKey().equalsIgnoreCase("Oauth")) {
					if (password != null && !password.isEmpty() && !"null".equalsIgnoreCase(password)) {
						webhookProp.setValue(password);
						isPasswordSet = true;
						break;
					}
				} else {
					webhookProp.setValue(password);
					isPasswordSet = true;
					break;
				}
			}
		}
		if (!isPasswordSet && password != null && !password.isEmpty() && !"null".equalsIgnoreCase(password)) {
			WebhookProps webhookProp = new WebhookProps();
			webhookProp.setType("authentication");
			webhookProp.setKey(username);
			webhookProp.setValue(password);
			webhookProps.add(webhookProp);
		}
	}

	/**
	 * Copies the add webhook's timeout and user agent onto an optional webhook. A zero timeout or
	 * an empty user agent on the source is not copied, so the target keeps its own value, and the
	 * insert defaults apply if both are unset.
	 */
	private static void setCommonWebhookProperties(Webhook sourceWebhook, Webhook targetWebhook) {
		if(sourceWebhook.getTimeOut() != 0) {targetWebhook.setTimeOut(sourceWebhook.getTimeOut());}
		if(sourceWebhook.getUserAgent() != null && !sourceWebhook.getUserAgent().isEmpty()) {targetWebhook.setUserAgent(sourceWebhook.getUserAgent());}
	}
}
