package com.adventnet.security.authorization;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.security.audit.AuditException;
import com.adventnet.security.audit.RelationalAuditAPI;

import java.util.Properties;

/**
 * The audit of logins and authorization checks, written to the AuthAudit table through
 * RelationalAuditAPI on the security service's RelationalAPI.
 */
public class RelationalAuthAuditAPI extends RelationalAuthObject
{
	private final RelationalAuditAPI relAudit = new RelationalAuditAPI();

	public void init(RelationalAPI relapi)
	{
		// The base object is set up before the audit table access.
		super.init(relapi);
		try
		{
			relAudit.init(relapi);
		}
		catch (AuditException e)
		{
			// init declares no checked exception, so an audit setup failure reaches the caller as
			// an IllegalStateException.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Writes one audit row from USERNAME, OPERATION, AUDITTIME and STATUS.
	 */
	public void audit(Properties properties) throws AuthorizationException
	{
		try
		{
			relAudit.audit(properties);
		}
		catch (AuditException e)
		{
			// Wrapped with its cause, so callers deal with authorization errors only.
			throw new AuthorizationException(e.getMessage(), e);
		}
	}
}
