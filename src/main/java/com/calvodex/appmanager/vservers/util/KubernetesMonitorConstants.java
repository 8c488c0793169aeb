/*
 * Holds the shell command lines used to collect Kubernetes cluster data with kubectl. Each string
 * runs one kubectl call between two echo commands that print a start marker and an end marker, so
 * that command's output can be cut out of text holding the output of several commands. Most calls
 * ask for JSON across all namespaces. The node check, cluster-info and describe calls print plain
 * text instead.
 */
package com.calvodex.appmanager.vservers.util;

public class KubernetesMonitorConstants {
	/**
	 * Uses a plain kubectl get nodes rather than JSON, and its markers carry the auth-check name
	 * rather than a node name, so its output must be located by these markers and not by the node
	 * markers below.
	 */
	public static final String KUBE_DEFAULT_COMMAND = "echo KUBE_CHECK_AUTH_CMD_OP_ST;kubectl get nodes;echo KUBE_CHECK_AUTH_CMD_OP_END";
	public static final String KUBE_CLUSTER_INFO_COMMAND = "echo KUBE_CLUSTER_INFO_CMD_OP_ST;kubectl cluster-info;echo KUBE_CLUSTER_INFO_CMD_OP_END";
	public static final String KUBE_VERSION_COMMAND = "echo KUBE_VERSION_CMD_OP_ST;kubectl version -o json;echo KUBE_VERSION_CMD_OP_END";
	public static final String KUBE_NAMESPACE_COMMAND = "echo KUBE_NAMESPACE_CMD_OP_ST;kubectl get namespaces -o json;echo KUBE_NAMESPACE_CMD_OP_END";
	public static final String KUBE_COMPONENT_COMMAND = "echo KUBE_COMPONENT_CMD_OP_ST;kubectl get componentstatuses -o json --all-namespaces;echo KUBE_COMPONENT_CMD_OP_END";
	public static final String KUBE_NODE_COMMAND = "echo KUBE_NODE_CMD_OP_ST;kubectl get nodes -o json;echo KUBE_NODE_CMD_OP_END";
	public static final String KUBE_PODS_COMMAND = "echo KUBE_PODS_CMD_OP_ST;kubectl get pods -o json --all-namespaces;echo KUBE_PODS_CMD_OP_END";
	public static final String KUBE_SERVICE_COMMAND = "echo KUBE_SERVICE_CMD_OP_ST;kubectl get services -o json --all-namespaces;echo KUBE_SERVICE_CMD_OP_END";
	public static final String KUBE_DEPLOYMENT_COMMAND = "echo KUBE_DEPLOYMENT_CMD_OP_ST;kubectl get deployments -o json --all-namespaces;echo KUBE_DEPLOYMENT_CMD_OP_END";
	public static final String KUBE_DAEMONSET_COMMAND = "echo KUBE_DAEMONSET_CMD_OP_ST;kubectl get daemonset -o json --all-namespaces;echo KUBE_DAEMONSET_CMD_OP_END"; 
	public static final String KUBE_STATEFULSET_COMMAND = "echo KUBE_STATEFULSET_CMD_OP_ST;kubectl get statefulset -o json --all-namespaces;echo KUBE_STATEFULSET_CMD_OP_END";
	public static final String KUBE_INGRESS_COMMAND = "echo KUBE_INGRESS_CMD_OP_ST;kubectl get ingress -o json --all-namespaces;echo KUBE_INGRESS_CMD_OP_END";
	public static final String KUBE_PV_COMMAND = "echo KUBE_PV_CMD_OP_ST;kubectl get persistentvolumes -o json --all-namespaces;echo KUBE_PV_CMD_OP_END";
	public static final String KUBE_PVC_COMMAND = "echo KUBE_PVC_CMD_OP_ST;kubectl get persistentvolumeclaims -o json --all-namespaces;echo KUBE_PVC_CMD_OP_END";
	public static final String KUBE_JOBS_COMMAND = "echo KUBE_JOBS_CMD_OP_ST;kubectl get jobs -o json --all-namespaces;echo KUBE_JOBS_CMD_OP_END";
	/**
	 * The marker text here is abbreviated to RS, and to RCS on the next line, instead of matching
	 * the constant name, so any parser must search for these exact markers.
	 */
	public static final String KUBE_REPLICASET_COMMAND = "echo KUBE_RS_CMD_OP_ST;kubectl get replicaset -o json --all-namespaces;echo KUBE_RS_CMD_OP_END";
	public static final String KUBE_REPLICATION_CONTROLLER_COMMAND = "echo KUBE_RCS_CMD_OP_ST;kubectl get replicationcontroller -o json --all-namespaces;echo KUBE_RCS_CMD_OP_END";
	public static final String KUBE_EVENT_COMMAND = "echo KUBE_EVENT_CMD_OP_ST;kubectl get events -o json --all-namespaces;echo KUBE_EVENT_CMD_OP_END";
	/**
	 * The output is plain describe text, not JSON, so it cannot be handed to a JSON parser the way
	 * the resource listings can.
	 */
	public static final String KUBE_NODE_DESCRIBE_COMMAND = "echo KUBE_DESCRIBE_CMD_OP_ST;kubectl describe nodes;echo KUBE_DESCRIBE_CMD_OP_END";
}
