/*
 * Answers the delta agent's consent and control questions for this product: it refuses EULA,
 * certificate-import and self-signed patch consent, gives no schedule time (null), passes hotswap
 * consent to the utility's hotswap check, and reports the shared halt flag.
 */
package com.adventnet.appmanager.delta;

import com.zoho.delta.agent.AgentInputProvider;
import com.zoho.delta.agent.PatchInfo;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.List;

public class APMAgentInputProviderImpl implements AgentInputProvider {

    @Override
    public boolean getEULAConsentForPatch(PatchInfo patchInfo) {
        return false;
    }

    @Override
    public boolean getConsentForImportCertificate(X509Certificate x509Certificate) {
        return false;
    }

    @Override
    public boolean getHotswapConsent(List<PatchInfo> list) {
        return APMDeltaAgentUtil.isHotswapEnabled();
    }

    @Override
    public boolean getSelfSignedPatchConsent(PatchInfo patchInfo) {
        return false;
    }

    @Override
    public LocalDateTime getScheduleTime(LocalDateTime localDateTime,
            SimpleDateFormat dateFormat) {
        return null;
    }

    @Override
    public boolean haltAgent() {
        // The flag is a volatile static, so a halt set by another thread is seen on the next call.
        return APMDeltaAgentConstants.ishaltAgent;
    }

}
