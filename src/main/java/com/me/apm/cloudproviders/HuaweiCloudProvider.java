/*
 * Describes this cloud type to the monitoring framework through CloudProvider, in the same shape
 * as the other provider: one DESCRIPTOR is built at class initialization and getDescriptor returns
 * it. This descriptor also carries a project ID. One column holds the entered value and another
 * holds the resolved value, and both region and project map into argument JSON properties.
 */
package com.me.apm.cloudproviders;

import com.me.apm.dynamicmonitors.provider.CloudProvider;
import com.me.apm.dynamicmonitors.provider.CloudTypeDescriptor;

/**
 * Cloud-type descriptor for Huawei Cloud.
 */
public final class HuaweiCloudProvider implements CloudProvider {

    /**
     * Every child key below starts with HUAWEICLOUD_, and every child configuration name starts
     * with HuaweiCloud.
     */
    public static final String FRAMEWORK_TYPE = "HUAWEICLOUD";
    public static final String CONF_TYPE_NAME = "HuaweiCloud";

    /**
     * As with the other provider, the access key and secret key are read from the columns
     * accessKey and Password, passed to credentialColumns in that order.
     */
    public static final String SERVICES_ARG = "HuaweiServices";
    public static final String ACCESS_KEY_ARG = "accessKey";
    public static final String SECRET_KEY_ARG = "Password";
    /**
     * There are two separate project columns: ProjectId goes to projectIdInputColumn and
     * ProjectIdResolved goes to projectIdColumn. Code reading the descriptor therefore finds the
     * input value and the resolved value under different names.
     */
    public static final String PROJECT_ID_ARG = "ProjectId";
    public static final String PROJECT_ID_RESOLVED_ARG = "ProjectIdResolved";
    /**
     * The settings column and the list of services to stop discovery are passed together to
     * stopDiscoveryColumns, with the settings column first.
     */
    public static final String STOP_DISCOVERY_ARG = "AdvancedSettings";
    public static final String SERVICES_TO_STOP_DISCOVERY_ARG = "HuaweiServicesToStopDiscovery";

    /**
     * The "ProjectId" property name below is a literal that equals PROJECT_ID_ARG, so changing the
     * constant does not change the argument mapping. The probe step here is list_domains. The
     * error-code keys are message phrases containing spaces rather than dotted identifiers, and
     * each maps to a string code from 72000001 to 72000004.
     */
    public static final CloudTypeDescriptor DESCRIPTOR = CloudTypeDescriptor.builder()
            .frameworkType(FRAMEWORK_TYPE)
            .confTypeName(CONF_TYPE_NAME)
            .authType(1)
            .credentialColumns(ACCESS_KEY_ARG, SECRET_KEY_ARG)
            .servicesColumn(SERVICES_ARG)
            .projectIdColumn(PROJECT_ID_RESOLVED_ARG)
            .projectIdInputColumn(PROJECT_ID_ARG)
            .stopDiscoveryColumns(STOP_DISCOVERY_ARG, SERVICES_TO_STOP_DISCOVERY_ARG)
            .authProbeSteps("list_domains")
            .argumentJsonProperty("RegionId", "REGION")
            .argumentJsonProperty("ProjectId", "PROJECT")
            // Child module types
            .childType("HUAWEICLOUD_APIC", "HuaweiCloudAPIC")
            .childType("HUAWEICLOUD_EVS", "HuaweiCloudEVS")
            .childType("HUAWEICLOUD_ECS", "HuaweiCloudECS")
            .childType("HUAWEICLOUD_VPC", "HuaweiCloudVPC")
            .childType("HUAWEICLOUD_EIP", "HuaweiCloudEIP")
            .childType("HUAWEICLOUD_APIG", "HuaweiCloudAPIG")
            .childType("HUAWEICLOUD_OBS", "HuaweiCloudOBS")
            .childType("HUAWEICLOUD_ELB", "HuaweiCloudELB")
            .childType("HUAWEICLOUD_NAT", "HuaweiCloudNAT")
            .childType("HUAWEICLOUD_RDS_MYSQL", "HuaweiCloudRDSMySQL")
            .childType("HUAWEICLOUD_RDS_POSTGRESQL", "HuaweiCloudRDSPostgreSQL")
            .childType("HUAWEICLOUD_RDS_SQLSERVER", "HuaweiCloudRDSSQLServer")
            .childType("HUAWEICLOUD_NOSQL_REDIS", "HuaweiCloudNoSQLRedis")
            .childType("HUAWEICLOUD_NOSQL_MONGO", "HuaweiCloudNoSQLMongo")
            .childType("HUAWEICLOUD_NOSQL_CASSANDRA", "HuaweiCloudNoSQLCassandra")
            .childType("HUAWEICLOUD_KAFKA", "HuaweiCloudKafka")
            .childType("HUAWEICLOUD_DMS_RABBITMQ", "HuaweiCloudDMSRabbitMQ")
            .childType("HUAWEICLOUD_DMS_ROCKETMQ", "HuaweiCloudDMSRocketMQ")
            .childType("HUAWEICLOUD_AUTOSCALING", "HuaweiCloudAutoScaling")
            .childType("HUAWEICLOUD_BMS", "HuaweiCloudBMS")
            .childType("HUAWEICLOUD_FUNCTIONGRAPH", "HuaweiCloudFunctionGraph")
            .childType("HUAWEICLOUD_SFS", "HuaweiCloudSFS")
            .childType("HUAWEICLOUD_SFS_TURBO", "HuaweiCloudSFSTurbo")
            .childType("HUAWEICLOUD_CBR", "HuaweiCloudCBR")
            .childType("HUAWEICLOUD_DCS", "HuaweiCloudDCS")
            .childType("HUAWEICLOUD_DDS", "HuaweiCloudDDS")
            .childType("HUAWEICLOUD_GAUSSDB", "HuaweiCloudGaussDB")
            .childType("HUAWEICLOUD_GAUSSDBV5", "HuaweiCloudGaussDBv5")
            .childType("HUAWEICLOUD_DCAAS", "HuaweiCloudDCaaS")
            .childType("HUAWEICLOUD_DCAAS_HISTORY", "HuaweiCloudDCaaSHistory")
            .childType("HUAWEICLOUD_DCAAS_VINTF", "HuaweiCloudDCaaSVINTF")
            .childType("HUAWEICLOUD_CFW", "HuaweiCloudCFW")
            .childType("HUAWEICLOUD_WAF", "HuaweiCloudWAF")
            .childType("HUAWEICLOUD_ER", "HuaweiCloudER")
            .childType("HUAWEICLOUD_VPN", "HuaweiCloudVPN")
            .childType("HUAWEICLOUD_VPCEP", "HuaweiCloudVPCEP")
            .childType("HUAWEICLOUD_CDN", "HuaweiCloudCDN")
            // Error codes
            .errorCode("Get secretKey failed", "72000001")
            .errorCode("verify aksk signature fail", "72000002")
            .errorCode("AK access failed to reach the limit, forbidden", "72000003")
            .errorCode("decrypt token fail", "72000004")
            .build();

    /**
     * Each call returns the same shared DESCRIPTOR instance.
     */
    @Override
    public CloudTypeDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
