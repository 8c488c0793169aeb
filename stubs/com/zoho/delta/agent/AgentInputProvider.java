// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the product's answers to the agent's questions (consents, schedule, halt).
package com.zoho.delta.agent;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.List;

public interface AgentInputProvider {

    boolean getEULAConsentForPatch(PatchInfo patchInfo);

    boolean getConsentForImportCertificate(X509Certificate certificate);

    boolean getHotswapConsent(List<PatchInfo> patches);

    boolean getSelfSignedPatchConsent(PatchInfo patchInfo);

    LocalDateTime getScheduleTime(LocalDateTime time, SimpleDateFormat dateFormat);

    boolean haltAgent();
}
