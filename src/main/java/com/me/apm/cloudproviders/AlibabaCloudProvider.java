/*
 * Supplies the monitoring framework with one fixed description of this cloud type through the
 * CloudProvider contract. All of the configuration sits in a single DESCRIPTOR, built once when
 * the class initializes from the string constants declared above it and from inline literals for
 * the child types, error codes and probe step. getDescriptor hands back that same instance on
 * every call, so all callers share one object. The public constants give other code the same
 * column and type names the descriptor was built with.
 */
package com.me.apm.cloudproviders;

import com.me.apm.dynamicmonitors.provider.CloudProvider;
import com.me.apm.dynamicmonitors.provider.CloudTypeDescriptor;

/**
 * Cloud-type descriptor for Alibaba Cloud.
 */
public final class AlibabaCloudProvider implements CloudProvider {

    /**
     * FRAMEWORK_TYPE is passed to frameworkType and is also the prefix of every child type key
     * below, such as ALIBABACLOUD_ECS. Likewise, every child configuration name begins with
     * CONF_TYPE_NAME.
     */
    public static final String FRAMEWORK_TYPE = "ALIBABACLOUD";
    public static final String CONF_TYPE_NAME = "AlibabaCloud";

    /**
     * The descriptor refers to these argument column names only through the constants, so changing
     * a value here changes what the builder receives. The literal "RegionId" mapping further down
     * is not tied to any of them.
     */
    public static final String SERVICES_ARG = "AlibabaServices";
    public static final String ACCESS_KEY_ARG = "accessKey";
    /**
     * The secret key comes from the column named Password. credentialColumns takes the access-key
     * column first and this one second, so swapping the two arguments would hand the builder the
     * names in the other order.
     */
    public static final String SECRET_KEY_ARG = "Password";
    /**
     * These two names go together to stopDiscoveryColumns in this order: the settings column
     * first, then the column listing services.
     */
    public static final String STOP_DISCOVERY_ARG = "AdvancedSettings";
    public static final String SERVICES_TO_STOP_DISCOVERY_ARG = "AlibabaServicesToStopDiscovery";

    /**
     * authType(1) passes a bare number whose meaning is defined by the builder. The probe step
     * list_resource_group and the RegionId-to-REGION argument mapping are literals, unlike the
     * column names. Each childType pairs an upper-case framework key with its configuration name.
     * Each errorCode pairs a provider error identifier with a code given as a string, and the five
     * codes run in sequence from 71000001 to 71000005.
     */
    public static final CloudTypeDescriptor DESCRIPTOR = CloudTypeDescriptor.builder()
            .frameworkType(FRAMEWORK_TYPE)
            .confTypeName(CONF_TYPE_NAME)
            .authType(1)
            .credentialColumns(ACCESS_KEY_ARG, SECRET_KEY_ARG)
            .servicesColumn(SERVICES_ARG)
            .stopDiscoveryColumns(STOP_DISCOVERY_ARG, SERVICES_TO_STOP_DISCOVERY_ARG)
            .authProbeSteps("list_resource_group")
            .argumentJsonProperty("RegionId", "REGION")
            // Child module types
            .childType("ALIBABACLOUD_ECS", "AlibabaCloudECS")
            .childType("ALIBABACLOUD_RDS_MYSQL", "AlibabaCloudRDSMySQL")
            .childType("ALIBABACLOUD_FC", "AlibabaCloudFunctionCompute")
            .childType("ALIBABACLOUD_SAS", "AlibabaCloudSimpleApplicationServer")
            .childType("ALIBABACLOUD_RDS_POSTGRES", "AlibabaCloudRDSPostgres")
            .childType("ALIBABACLOUD_RDS_SQLSERVER", "AlibabaCloudRDSSQLServer")
            .childType("ALIBABACLOUD_COMPUTE_NEST", "AlibabaCloudComputeNest")
            .childType("ALIBABACLOUD_EHPC", "AlibabaCloudEHPC")
            .childType("ALIBABACLOUD_SAE", "AlibabaCloudSAE")
            .childType("ALIBABACLOUD_POLARDB_MYSQL", "AlibabaCloudPolarDBMySQL")
            .childType("ALIBABACLOUD_POLARDB_POSTGRESQL", "AlibabaCloudPolarDBPostgreSQL")
            .childType("ALIBABACLOUD_POLARDB_ORACLE", "AlibabaCloudPolarDBOracle")
            .childType("ALIBABACLOUD_POLARDBX", "AlibabaCloudPolarDBX")
            .childType("ALIBABACLOUD_ANALYTICSDB_MYSQL", "AlibabaCloudAnalyticsDBMySQL")
            .childType("ALIBABACLOUD_ANALYTICSDB_POSTGRES", "AlibabaCloudAnalyticsDBPostgres")
            .childType("ALIBABACLOUD_APSARADB_MEMCACHE", "AlibabaCloudApsaraDBMemcache")
            .childType("ALIBABACLOUD_APSARADB_SELECTDB", "AlibabaCloudApsaraDBSelectDB")
            .childType("ALIBABACLOUD_APSARADB_TAIR", "AlibabaCloudApsaraDBTair")
            .childType("ALIBABACLOUD_APSARADB_MONGODB", "AlibabaCloudApsaraDBMongoDB")
            .childType("ALIBABACLOUD_APSARADB_CLICKHOUSE", "AlibabaCloudApsaraDBClickHouse")
            .childType("ALIBABACLOUD_APSARADB_HBASE", "AlibabaCloudApsaraDBHBase")
            .childType("ALIBABACLOUD_APSARADB_LINDORM", "AlibabaCloudApsaraDBLindorm")
            .childType("ALIBABACLOUD_CSG", "AlibabaCloudCSG")
            .childType("ALIBABACLOUD_EIP", "AlibabaCloudEIP")
            .childType("ALIBABACLOUD_ANYCAST_EIP", "AlibabaCloudAnycastEIP")
            .childType("ALIBABACLOUD_BANDWIDTH_PACKAGE", "AlibabaCloudBandwidthPackage")
            .childType("ALIBABACLOUD_IPV6_GATEWAY", "AlibabaCloudIPv6Gateway")
            .childType("ALIBABACLOUD_NAT_GATEWAY", "AlibabaCloudNatGateway")
            .childType("ALIBABACLOUD_VPC_PC", "AlibabaCloudVPCPeerConnection")
            .childType("ALIBABACLOUD_CLB", "AlibabaCloudCLB")
            .childType("ALIBABACLOUD_ALB", "AlibabaCloudALB")
            .childType("ALIBABACLOUD_NLB", "AlibabaCloudNLB")
            .childType("ALIBABACLOUD_GWLB", "AlibabaCloudGWLB")
            .childType("ALIBABACLOUD_ACS_DDOSDIP", "AlibabaCloudACSDDoSDIP")
            .childType("ALIBABACLOUD_ACS_KSM", "AlibabaCloudACSKSM")
            .childType("ALIBABACLOUD_HSM", "AlibabaCloudHSM")
            .childType("ALIBABACLOUD_APSARAMQ_KAFKA", "AlibabaCloudApsaraMQKafka")
            .childType("ALIBABACLOUD_APSARAMQ_RABBITMQ", "AlibabaCloudApsaraMQRabbitMQ")
            .childType("ALIBABACLOUD_APSARAMQ_ROCKETMQ", "AlibabaCloudApsaraMQRocketMQ")
            .childType("ALIBABACLOUD_TABLESTORE", "AlibabaCloudTableStore")
            .childType("ALIBABACLOUD_NAS", "AlibabaCloudNAS")
            .childType("ALIBABACLOUD_CLOUD_BACKUP", "AlibabaCloudCloudBackup")
            .childType("ALIBABACLOUD_WAF", "AlibabaCloudWAF")
            .childType("ALIBABACLOUD_OSS", "AlibabaCloudOSS")
            .childType("ALIBABACLOUD_DISK", "AlibabaCloudDisk")
            .childType("ALIBABACLOUD_ENI", "AlibabaCloudENI")
            // Error codes
            .errorCode("InvalidAccessKeyId.NotFound", "71000001")
            .errorCode("SignatureDoesNotMatch", "71000002")
            .errorCode("InvalidAccessKeyId", "71000003")
            .errorCode("Forbidden.AccessKeyDisabled", "71000004")
            .errorCode("Forbidden.KeyNotFound", "71000005")
            .build();

    /**
     * Returns the shared DESCRIPTOR instead of building a new one, so repeated calls give the
     * identical object.
     */
    @Override
    public CloudTypeDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
