/*
 * Exposes four read-only JSON endpoints for a MySQL InnoDB cluster monitor, each keyed by a
 * numeric resource ID in the path. Each handler asks MySQLInnoDBClusterMonitorService for a
 * MySQLInnoDBClusterMonitorDTO and puts it under one route-specific key in a map. That map becomes
 * the data of an APMAPIResponseDTO, which is returned with HTTP 200. Failures reach the caller
 * only as the APMAPIException the service throws.
 */
package com.me.apm.mysqlinnodb.api.v3.controller;

import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.mysqlinnodb.api.v3.model.MySQLInnoDBClusterMonitorDTO;
import com.me.apm.mysqlinnodb.api.v3.service.MySQLInnoDBClusterMonitorService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/monitor-groups/mysqlinnodb")
public class MySQLInnoDBClusterMonitorController {

	/**
	 * One service instance per controller instance; the service keeps no mutable state, so all
	 * four handlers can share it.
	 */
	private MySQLInnoDBClusterMonitorService service = new MySQLInnoDBClusterMonitorService();

	/**
	 * GET on the bare resource ID; the path segment is converted to a long, so a non-numeric
	 * segment is rejected before this method runs.
	 */
	@GET
	@Path("{monitor.resourceID}")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN", "OPERATOR", "USERS", "DEMO"})
	public Response getInnoDBOverviewDetails(@PathParam("monitor.resourceID") long resourceID, @Context SecurityContext securityContext, @Context final HttpServletRequest request) throws APMAPIException {
		MySQLInnoDBClusterMonitorDTO dto = service.getInnoDBOverviewDetails(resourceID);
		Map<Object, Object> response = new HashMap<Object, Object>();
		// HashMap accepts null values, so if the service returns null the innodbStatus key is
		// still present, mapped to null.
		response.put("innodbStatus", dto);
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(response);
		return Response.status(Response.Status.OK).entity(responseDTO).build();
	}
	
	/**
	 * Same envelope as the overview route, with the payload under clusterSetDetails; the service
	 * reads this exact key back when it forwards the route from an admin server, so renaming it
	 * breaks that path.
	 */
	@GET
	@Path("{monitor.resourceID}/clusterset")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN", "OPERATOR", "USERS", "DEMO"})
	public Response getClusterSetDetails(@PathParam("monitor.resourceID") long resourceID, @Context SecurityContext securityContext, @Context final HttpServletRequest request) throws APMAPIException {
		MySQLInnoDBClusterMonitorDTO clusterDetails = service.getClusterSetSummary(resourceID);
        Map<Object, Object> response = new HashMap<Object, Object>();
        response.put("clusterSetDetails",clusterDetails);
        APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
        responseDTO.setData(response);
        return Response.status(Response.Status.OK).entity(responseDTO).build();
	}
	
	/**
	 * Callers need one of these six roles, the same set as on every route here; others are refused
	 * by the container before the method is entered.
	 */
	@GET
	@Path("{monitor.resourceID}/clusters")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"ADMIN","ENTERPRISEADMIN","DELEGATEDADMIN", "OPERATOR", "USERS", "DEMO"})
	public Response getClusterDetails(@PathParam("monitor.resourceID") long resourceID) throws APMAPIException {
		MySQLInnoDBClusterMonitorDTO clusters = service.getClusterDetails(resourceID);
		Map<String,Object> resp = new HashMap<String,Object>();
	    // clusterDetails is also the key the service reads from a forwarded reply for this route.
	    resp.put("clusterDetails", clusters);
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(resp);
		return Response.status(Response.Status.OK).entity(responseDTO).build();
	}
	
	/**
	 * Node data goes under nodeDetails, the key the service's forwarding branch expects to hold a
	 * JSON object.
	 */
	@GET
	@Path("{monitor.resourceID}/nodes")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN", "OPERATOR", "USERS", "DEMO"})
	public Response getNodeDetails(@PathParam("monitor.resourceID") long resourceID) throws APMAPIException {
		MySQLInnoDBClusterMonitorDTO nodes = service.getNodeDetails(resourceID);
		 Map<String, Object> resp = new HashMap<String, Object>();
	     resp.put("nodeDetails", nodes);
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		responseDTO.setData(resp);
		return Response.status(Response.Status.OK).entity(responseDTO).build();
	}
}
