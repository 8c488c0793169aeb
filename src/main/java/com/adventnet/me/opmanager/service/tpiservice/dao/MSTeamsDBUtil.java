/*
 * Reads and writes the chosen MS Teams teams and channels in the MSTeamsSelectedTeams and
 * MSTeamsSelectedChannels tables through the service's DB handler. A team row's generated
 * TEAM_REFERENCE_ID links it to its channel rows. Saving deletes the team rows and then inserts
 * each team before its channels, so the new reference can be stamped onto them. Reading builds
 * each team and then runs a separate query for its channels. Most methods catch every exception
 * and only log it, so callers get empty or partly filled results instead of an error.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsChannel;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsTeam;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class MSTeamsDBUtil {

  /**
   * This is the cached instance; the class has no other fields, so each method works only from its
   * arguments and the database.
   */
  private static MSTeamsDBUtil handle = null;

  /**
   * Returns the cached instance, creating it when none exists yet.
   */
  public static MSTeamsDBUtil getInstance() {
    if (handle == null) {
      synchronized (MSTeamsDBUtil.class) {
        handle = new MSTeamsDBUtil();
      }
    }
    return handle;
  }

  /**
   * Returns nothing; the results are written into currentSettings under "teamID" and "channelID",
   * and a key whose lookup finds nothing stays as it was.
   */
  public void getTeamAndChannelID(long teamReferenceID, long channelReferenceID, Properties currentSettings, TPIService service) {
    try {
      TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
      TPICriteriaModel criteriaModel = new TPICriteriaModel("TEAM_REFERENCE_ID", teamReferenceID, 0, "");
      criteriaList.add(criteriaModel);
      List<Map<String, Object>> teamData = service.getDBHandler().queryRecordWithCustomCriteria("MSTeamsSelectedTeams", criteriaList, service);
      if (teamData != null && !teamData.isEmpty()) {
        // Only the first row with a usable team ID is taken
        for (Map<String, Object> rowData : teamData) {
          if (rowData.get("TEAM_ID") != null && !rowData.get("TEAM_ID").equals("")) {
            currentSettings.put("teamID", rowData.get("TEAM_ID"));
            // The channel lookup runs only after a team is found, so a missing team sets neither
            // key; if the channel query fails, getChannelID logs the error and teamID stays set
            // without channelID.
            getChannelID(teamReferenceID, channelReferenceID, currentSettings, service);
            break;
          }
        }
      }
    } catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - getTeamAndChannelID " + e.getMessage());
    }
  }

  private void getChannelID(long teamReferenceID, long channelReferenceID, Properties currentSettings, TPIService service) {
    try {
      TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
      TPICriteriaModel criteriaModel = new TPICriteriaModel("TEAM_REFERENCE_ID", teamReferenceID, 0, "");
      // Both the team and the channel reference are filtered on, and the second criterion carries
      // the "and" connector.
      TPICriteriaModel criteriaModel2 = new TPICriteriaModel("CHANNEL_REFERENCE_ID", channelReferenceID, 0, "and");
      criteriaList.add(criteriaModel);
      criteriaList.add(criteriaModel2);
      List<Map<String, Object>> teamData = service.getDBHandler().queryRecordWithCustomCriteria("MSTeamsSelectedChannels", criteriaList, service);
      if (teamData != null && !teamData.isEmpty()) {
        for (Map<String, Object> rowData : teamData) {
          // The same first-usable-row rule applies as for the team: an empty or null CHANNEL_ID is
          // passed over.
          if (rowData.get("CHANNEL_ID") != null && !rowData.get("CHANNEL_ID").equals("")) {
            currentSettings.put("channelID", rowData.get("CHANNEL_ID"));
            break;
          }
        }
      }
    } catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - getChannelID " + e.getMessage());
    }
  }

  public TPIModelList<MSTeamsTeam> getAllSelectedTeams(TPIService service) throws TPIException {
    TPIModelList<MSTeamsTeam> teamsList = new TPIModelList<>();
    try {
      List<Map<String, Object>> teamsData = service.getDBHandler().queryRecord("MSTeamsSelectedTeams", service);
      for (Map<String, Object> teamData : teamsData) {
        if (teamData != null && !teamData.isEmpty()) {
          // The reference is cast to long, so a row whose TEAM_REFERENCE_ID is null or not a Long
          // throws; the catch then returns only the teams added before that row.
          MSTeamsTeam team = new MSTeamsTeam((long) teamData.get("TEAM_REFERENCE_ID"), (String)teamData.get("TEAM_ID"), (String) teamData.get("TEAM_NAME"));
          // This runs one more query per team, so N teams cost N+1 queries.
          team.setChannelsList(getSelectedChannels(team.getReferenceId(), service));
          teamsList.add(team);
        }
      }
    } catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - getAllSelectedTeams " + e.getMessage());
    }
    return teamsList;
  }

  private TPIModelList<MSTeamsChannel> getSelectedChannels(Long teamReferenceID, TPIService service) throws TPIException {
    TPIModelList<MSTeamsChannel> channelsList = new TPIModelList<>();
    try {
      TPIModelList<TPICriteriaModel> criteria = new TPIModelList<>();
      TPICriteriaModel criteriaModel = new TPICriteriaModel("TEAM_REFERENCE_ID", teamReferenceID, 0, "");
      criteria.add(criteriaModel);
      List<Map<String, Object>> channelsData = service.getDBHandler().queryRecordWithCustomCriteria("MSTeamsSelectedChannels", criteria, service);
      for (Map<String, Object> channel : channelsData) {
        if (channel != null && !channel.isEmpty()) {
          // The stored column records whether a channel is public and the model keeps whether it
          // is private, so IS_PUBLIC true becomes private false; updateChannels turns it back.
          MSTeamsChannel channelObject = new MSTeamsChannel((long) channel.get("CHANNEL_REFERENCE_ID"), (String) channel.get("CHANNEL_ID"), (String) channel.get("CHANNEL_NAME"), !(boolean) channel.get("IS_PUBLIC"));
          channelsList.add(channelObject);
        }
      }
    } catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - getSelectedChannels " + e.getMessage());
    }
    return channelsList;
  }

  public void updateSelectedTeamsAndChannels(TPIModelList<MSTeamsTeam> teamsList, TPIService service) {
    try {
      // Nothing is written unless the settings name the "MSTeams" product and the list has at
      // least one team, so an empty list never clears the saved selection.
      if(service!=null && service.getTpiSettings()!=null && service.getTpiSettings().getProductName()!=null && service.getTpiSettings().getProductName().equals("MSTeams") && teamsList!=null && !teamsList.isEmpty()) {
        // An empty criteria map is passed, which removes every saved team before the new ones are
        // inserted.
        service.getDBHandler().deleteRecord("MSTeamsSelectedTeams", new HashMap<>(), service);
        for (TPIModelInterface teamObject : teamsList) {
          MSTeamsTeam team = (MSTeamsTeam) teamObject;
          // The generated reference must be set on the team before updateChannels, because each
          // channel row copies team.getReferenceId(); if addTeam fails it returns 0 and the
          // channels are stored under 0.
          team.setReferenceId(addTeam(team, service));
          updateChannels(team, service);
        }
      }
    } catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - updateSelectedTeamsAndChannels " + e.getMessage());
    }
  }

  /**
   * Returns the TEAM_REFERENCE_ID of the inserted row, or 0 when the team or its ID is null or the
   * insert fails.
   */
  private long addTeam(MSTeamsTeam team, TPIService service) {
    long teamReferenceID = 0;
    try {
      if (team != null && team.getId() != null) {
        Map<String, Object> values = new HashMap<>();
        values.put("TEAM_ID", team.getId());
        values.put("TEAM_NAME", team.getName());
        // addAndFetchRecord hands back the inserted row, which is where the generated reference is
        // read from.
        teamReferenceID = (long) service.getDBHandler().addAndFetchRecord("MSTeamsSelectedTeams", values, service).get("TEAM_REFERENCE_ID");
      }
    } catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - updateTeam " + e.getMessage());
    }
    return teamReferenceID;
  }

  private void updateChannels(MSTeamsTeam team, TPIService service) throws TPIException {
    try {
      // All channels of one team are collected first and written in a single addRecords call.
      if (team != null && !team.getChannelsList().isEmpty()) {
        List<Map<String, Object>> records = new ArrayList<>();
        for (TPIModelInterface channelData : team.getChannelsList()) {
          MSTeamsChannel channel = (MSTeamsChannel) channelData;
          Map<String, Object> record = new HashMap<>();
          record.put("TEAM_REFERENCE_ID", team.getReferenceId());
          record.put("CHANNEL_ID", channel.getId());
          record.put("CHANNEL_NAME", channel.getName());
          // This inverts the private flag back into the stored IS_PUBLIC column.
          record.put("IS_PUBLIC", !channel.isPrivate());
          records.add(record);
        }
        service.getDBHandler().addRecords("MSTeamsSelectedChannels", records, service);
      }
    } catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - updateChannels " + e.getMessage());
    }
  }

  /**
   * Returns the CHANNEL_ID of every channel row across all teams, with no grouping by team.
   */
  public List<String> getAllSelectedChannels(TPIService service) throws TPIException {
    List<String> channels = new ArrayList<>();
    try {
      List<Map<String, Object>> channelRecords = service.getDBHandler().queryRecord("MSTeamsSelectedChannels", service);
      for (Map<String, Object> channelRecord : channelRecords) {
        if (channelRecord != null && !channelRecord.isEmpty()) {
          channels.add((String) channelRecord.get("CHANNEL_ID"));
        }
      }
    } catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - getChannels ID " + e.getMessage());
    }
    return channels;
  }

  /**
   * Clears every row of MSTeamsSelectedTeams, the same delete the save issues; unlike the other
   * methods it has no catch, so a database failure reaches the caller.
   */
  public void removeAllSelectedChannels(TPIService service) {
    service.getDBHandler().deleteRecord("MSTeamsSelectedTeams", new HashMap<>(), service);
  }

  /**
   * Collects the CHANNEL_REFERENCE_ID of every MSTeamsProfileDetails row, one entry per row, with
   * duplicates kept.
   */
  public List<String> getAllUsedChannelsIDs(TPIService service) throws TPIException {
    List<String> channelIDs = new ArrayList<>();
    try {
      List<Map<String, Object>> channelRecords = service.getDBHandler().queryRecordWithCriteria("MSTeamsProfileDetails", new HashMap<>(), service);
      for (Map<String, Object> channelRecord : channelRecords) {
        channelIDs.add((String) channelRecord.get("CHANNEL_REFERENCE_ID"));
      }
    } catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while executing DB Query - getChannels ID " + e.getMessage());
    }
    return channelIDs;
  }
}
