package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMResourceDependencyAdder;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.MapViewServerUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MGUtil {
    /**
     * Attribute ids given to applyRCA for a group; the same values are written as the literals 17
     * and 18 in the association methods, and 17 is also used for the seed row in createGroup.
     */
    public static final int MG_AVAILABILITY_ATTRIBUTE_ID = 17;
    public static final int MG_HEALTH_ATTRIBUTE_ID = 18;

    /**
     * Returns the existing child group of GROUPTYPE 1011 under haid when one is found. Otherwise
     * it creates one with a fixed name, owner string "1", location 19 and that subgroup type, then
     * runs applyRCA for both attributes. Returns -1 only when creation yields no id.
     */
    public static int createSite24x7Group(int haid) {
        ResultSet rs = null;
        int result = -1;
        String userid = "1";
        // Joins child groups of this parent on AM_PARENTCHILDMAPPER; the first matching row
        // decides the return value, so a second such subgroup is never created while one exists.
        String query = "select HAID from AM_HOLISTICAPPLICATION HA,AM_PARENTCHILDMAPPER MP where HA.HAID=MP.CHILDID and  HA.GROUPTYPE='1011' and MP.PARENTID=" + haid;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                return rs.getInt("HAID");
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap subGroupDetails = new HashMap();
        subGroupDetails.put("name", "Site24x7 Monitors");
        final String[] owners = userid.split(",");
        subGroupDetails.put("userid", owners);
        subGroupDetails.put("locationid", "" + 19);
        subGroupDetails.put("haid", haid + "");
        subGroupDetails.put("subGroupType", "1011");
        subGroupDetails.put("description", "Sub Group created for Site24x7 Monitors");
        // createSubGroup reports -1 both when createGroup throws and when createManagedApplication
        // returns null, because createGroup then returns "-1".
        result = createSubGroup(subGroupDetails);
        if (result == -1) {
            return result;
        }
        try {
            // At this point the group rows already exist. If either analysis throws, the exception
            // is printed and the new id is still returned, so callers receive a usable group even
            // without the analysis.
            new AMRCAnalyser().applyRCA(result, MG_AVAILABILITY_ATTRIBUTE_ID, System.currentTimeMillis(), true, true, 1);
            new AMRCAnalyser().applyRCA(result, MG_HEALTH_ATTRIBUTE_ID, System.currentTimeMillis(), true, false, 2);
        } catch (final Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return result;
    }

    /**
     * Reads string values for name, description, locationid, haid and subGroupType, and a String[]
     * for selectedowners_list. The casts run outside the try, so a value of another type throws
     * ClassCastException to the caller. Any failure inside createGroup, such as a non-numeric
     * subGroupType, leaves the result at -1.
     */
    public static int createSubGroup(HashMap hashmap) {
        final String applicationName = (String) hashmap.get("name");
        final String description = (String) hashmap.get("description");
        final String locationID = (String) hashmap.get("locationid");
        final String haid = (String) hashmap.get("haid");
        final String[] owner = (String[]) hashmap.get("selectedowners_list");
        final String mgtype = (String) hashmap.get("subGroupType");
        String subhaid = "-1";
        String resourcename = null;
        // resourcename is optional; when absent, createManagedApplication falls back to the
        // application name for RESOURCENAME.
        if (hashmap.get("resourcename") != null) {
            resourcename = (String) hashmap.get("resourcename");
        }
        try {
            subhaid = createGroup(haid, applicationName, resourcename, description, mgtype, locationID, owner);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return Integer.parseInt(subhaid);
    }


    /**
     * Creates the managed object and holistic row first, then adds the seed data row, location,
     * parent-child link with dependent attributes, and owners. Each later step has its own try, so
     * a failure in one neither undoes the earlier rows nor always skips the later ones. Returns
     * "-1" when no object was created; exceptions reaching the outer catch are printed and
     * rethrown.
     */
    public static String createGroup(String haid, String applicationName, String resourcename, String description, String mgtype, String locationID, String[] owner) throws Exception {
        int subhaid = -1;
        try {
            // Always creates the group as a subgroup with an empty owner and no resources.
            // Integer.parseInt(mgtype) throws NumberFormatException for a null or non-numeric
            // type, which the outer catch rethrows.
            AMManagedObject ammo = createManagedApplication(applicationName, resourcename, description, "", null, null, true, Integer.parseInt(mgtype));
            if (ammo != null) {
                subhaid = ammo.getRESOURCEID();
                try {
                    AMConnectionPool.getInstance();
                    // Seeds one AM_MinMaxAvgData row stamped with the current time, DURATION -1,
                    // attribute 17, zero min, max and total, and a count of 1.
                    AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('" + System.currentTimeMillis() + "', '" + subhaid + "', '-1','17','0','0','0','1')");
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                try {

                    // When locationID is null, loc stays -1 and a row with -1 is still inserted. A
                    // non-numeric value throws before the insert, so only the debug message is
                    // logged. An SQLException from the insert is not caught here; it reaches the
                    // outer catch, which skips the parent link and owners and rethrows.
                    int loc = -1;
                    if (locationID != null) {
                        loc = Integer.parseInt(locationID);
                    }
                    final String query = "insert into AM_GMapCountryResourceRel values(" + subhaid + "," + loc + ")";
                    AMLog.debug(query);
                    AMConnectionPool.executeUpdateStmt(query);
                    AMLog.debug("***************Associated the location. Location ID " + loc);
                } catch (final NumberFormatException e) {
                    AMLog.debug("***************No location or Invalid location specified.");
                }

                try {
                    final Vector forUpdate = new Vector();
                    // DBUtil.insertParentChildMapper links the new group under haid and returns
                    // the relationship id. AMAttributesDependencyAdder then adds the dependent
                    // attributes for that parent and child. A non-numeric haid throws here, is
                    // printed, and both steps are skipped.
                    final long id = DBUtil.insertParentChildMapper(Integer.parseInt(haid), subhaid);
                    final String query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values(" + id + "," + haid + "," + subhaid + ")";
                    forUpdate.add(query);
                    final AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                    adder.addDependentAttributes(Integer.parseInt(haid), subhaid);
                } catch (final Exception exp) {
                    exp.printStackTrace();
                }

                PreparedStatement ps = null;
                try {
                    // Runs one insert per owner, reusing the same prepared statement and parsing
                    // each entry with AMSecurityUtil.parseLong. A failure on one owner stops the
                    // remaining owners, but rows already written stay in place.
                    if (owner != null) {
                        final String insQuery = "insert into AM_HOLISTICAPPLICATION_OWNERS values(?,?)";
                        ps = AMConnectionPool.getPreparedStatement(insQuery);
                        for (int i = 0; i < owner.length; i++) {
                            ps.setLong(1, subhaid);
                            ps.setLong(2, AMSecurityUtil.parseLong(owner[i]));
                            ps.executeUpdate();
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return String.valueOf(subhaid);
    }

    /**
     * Looks up the map view bound to a group in MAPVIEWMAPPING. Returns null when bsgId is null,
     * empty or non-numeric, or when no mapping exists. When several rows match, the last one read
     * wins.
     */
    public static String getMapViewIdForBSGId(String bsgId) {
        ResultSet rs = null;
        String mapViewId = null;
        PreparedStatement ps = null;
        try {
            if (bsgId != null && !bsgId.equals("")) {
                final String mapViewIdQuery = "select MAPVIEWID from MAPVIEWMAPPING where MAPVIEWMAPPING.BSGID = ?";
                ps = AMConnectionPool.getPreparedStatement(mapViewIdQuery);
                ps.setInt(1, Integer.parseInt(bsgId));
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    mapViewId = rs.getString("MAPVIEWID");
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return mapViewId;
    }

    /**
     * Builds a map view for a group. The steps are: read the group's name, take the next view id,
     * insert the MAPVIEW row, lay out the group's device children as shapes, bind the view to the
     * user and group, and for a subgroup place a shortcut on the parent's view. Any exception
     * stops the remaining steps; rows already inserted are kept.
     */
    public static void createMVForBsg(String bsgHaid, String username) {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            String mapViewName = "";
            ArrayList<String> devList = new ArrayList<String>();

            if (bsgHaid != null) {
                // The view is named after the group's RESOURCENAME; the name stays empty when no
                // row matches.
                final String bsgNameQuery = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=" + AMSecurityUtil.parseLong(bsgHaid);
                rs = AMConnectionPool.executeQueryStmt(bsgNameQuery);
                try {
                    while (rs.next()) {
                        mapViewName = rs.getString("RESOURCENAME");
                    }
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            // The id is read before the insert and comes from generateMapviewId, which is the
            // current maximum plus one.
            final int mvId = generateMapviewId();
            String insertQuery = "";
            // isSubgroup answers true for null or empty ids. For a subgroup the name gets the
            // parent's name as a prefix, so a parent named "Web" and a group named "DB" produce
            // "Web_DB". Both branches build the same insert.
            final boolean isSubGroup = isSubgroup(bsgHaid);
            if (isSubGroup) {
                mapViewName = getParentMapName(bsgHaid) + "_" + mapViewName;
                insertQuery = "insert into MAPVIEW VALUES(" + mvId + ",?,'')";
            } else {
                insertQuery = "insert into MAPVIEW VALUES(" + mvId + ",?,'')";
            }

            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setString(1, mapViewName);
            ps.executeUpdate();
            // Passing false restricts the list to children whose resource group is SYS, NWD or
            // EMO, and excludes the interface subgroup named in the query.
            devList = getResourceIdsForBSG(bsgHaid, false);

            // The id used for devices and mapping is looked up again by view name through
            // MapViewServerUtil rather than taken from mvId.
            final int mapViewID = MapViewServerUtil.getMapViewID(mapViewName);
            final int devSize = devList.size();

            // Layout trace with 50 px steps: i=0 gives top 75, left 25; i=1..4 give left 75, 125,
            // 175, 225 on the same row; i=5 starts a new row at top 125, left 25.
            int top = 25;
            int left = 25;

            final int topOffset = 50;
            final int leftOffset = 50;
            for (int i = 0; i < devSize; i++) {
                // five devices per row
                if (i % 5 == 0) {
                    top = top + topOffset;
                    left = 25;
                } else {
                    left = left + leftOffset;
                }
                final String uniqueId = devList.get(i);
                final String devName = getDisplayName(uniqueId);

                // isDevice true makes createJSONStr pick the icon from the resource's type and
                // record the resource id; the submap argument is only used for shortcuts.
                final String devObjAsString = createJSONStr(devName, uniqueId, top, left, true, null);

                addDevice("" + mapViewID, devName, uniqueId, devObjAsString);
            }

            // Integer.parseInt(bsgHaid) throws for a non-numeric id. That exception is caught
            // below, so the mapping and shortcut steps are skipped while the view and devices
            // remain.
            persistMapViewUsers(mapViewID, username, Integer.parseInt(bsgHaid));

            if (isSubGroup) {
                // For a subgroup, this finds the parent group's view and this group's own view
                // name, then adds a shortcut on the parent's view pointing to that name. No
                // shortcut is added when the parent has no view.
                final String parentBSGId = Constants.getParentHaid(bsgHaid);
                final String mapViewId = getMapViewIdForBSGId(parentBSGId);
                String subMapName = "";
                final
                String subMapNameQuery = "select MAPVIEWNAME from MAPVIEW,MAPVIEWMAPPING where MAPVIEW.MAPVIEWID=MAPVIEWMAPPING.MAPVIEWID and MAPVIEWMAPPING.BSGID='" + AMSecurityUtil.parseLong(bsgHaid) + "'";
                // rs is reused here; the earlier result set was closed in the inner finally, and
                // this one is closed in the outer finally.
                rs = AMConnectionPool.executeQueryStmt(subMapNameQuery);
                while (rs.next()) {
                    subMapName = rs.getString("MAPVIEWNAME");
                }
                if (mapViewId != null) {
                    addShortcut(mapViewId, subMapName, subMapName);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // This debug line runs in the finally block, so it is written whether or not the steps
            // above succeeded.
            AMLog.debug("MAPVIEWUTIL:Created Mapview for BSG " + bsgHaid);
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the highest MAPVIEWID plus one. On an empty table max() yields SQL NULL, which
     * getInt reads as 0, so the first id is 1; a failed query also gives 1.
     */
    public static int generateMapviewId() {
        int mapViewID = 0;
        ResultSet rs = null;
        final AMConnectionPool connPool = new AMConnectionPool();
        try {
            final String selectQuery = "select max(MAPVIEWID) as MAPVIEWID from MAPVIEW";
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            while (rs.next()) {
                mapViewID = rs.getInt("MAPVIEWID");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return mapViewID + 1;
    }

    /**
     * Returns the RESOURCENAME of the group's parent from AM_PARENTCHILDMAPPER. If the group has
     * several parents, the last row read wins; with none, the result is an empty string.
     */
    private static String getParentMapName(final String bsgHaid) {
        ResultSet rs = null;
        String parentMapName = "";
        try {
            final String query = "select resourcename from AM_ManagedObject where resourceid in (select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=" + AMSecurityUtil.parseLong(bsgHaid) + ")";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                parentMapName = rs.getString("resourcename");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return parentMapName;
    }

    /**
     * Although it declares Exception, every failure is printed inside, so callers see no
     * exception. The three parameters fill MAPVIEWMAPPING in column order: view id, user name,
     * group id.
     */
    public static void persistMapViewUsers(final int mapViewID, final String userName, final int bsgHaid) throws Exception {
        PreparedStatement ps = null;
        try {
            final String insertQuery = "insert into MAPVIEWMAPPING VALUES(?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setInt(1, mapViewID);
            ps.setString(2, userName);
            ps.setInt(3, bsgHaid);
            ps.executeUpdate();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Starts at true, so null, empty or failing ids count as subgroups. When
     * EnterpriseUtil.isIt360MSPEdition is false, Constants.isSubGroup decides. Otherwise any
     * AM_HOLISTICAPPLICATION_EXT row with APP_TYPE "BSG0" makes the result false, and no matching
     * row leaves it true.
     */
    public static boolean isSubgroup(final String bsgid) {
        ResultSet rs = null;
        boolean isSubgroup = true;
        try {
            if (bsgid != null && !"".equals(bsgid)) {
                if (!EnterpriseUtil.isIt360MSPEdition) {
                    isSubgroup = Constants.isSubGroup(bsgid);
                } else {
                    final String bsgCheckQuery = "select APP_TYPE from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=" + AMSecurityUtil.parseLong(bsgid);
                    rs = AMConnectionPool.executeQueryStmt(bsgCheckQuery);
                    while (rs.next()) {
                        if ("BSG0".equals(rs.getString("APP_TYPE"))) {
                            isSubgroup = false;
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        return isSubgroup;
    }

    /**
     * Returns the direct children of a group as RESOURCEID strings in query order.
     * appsAndInterfaces true returns every child; false applies the resource-group filter added
     * below. An error returns whatever was collected, usually an empty list.
     */
    public static ArrayList<String> getResourceIdsForBSG(String bsgId, boolean appsAndInterfaces) {
        final ArrayList<String> devicesList = new ArrayList<String>();
        ResultSet rs = null;
        try {
            String resourceIdQuery = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME from AM_ManagedObject inner join "
                    + "AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="
                    + AMSecurityUtil.parseLong(bsgId);
            if (!appsAndInterfaces) {
                resourceIdQuery
                        += " inner join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ManagedResourceType.RESOURCEGROUP in ('SYS','NWD','EMO')"
                        + " and AM_ManagedResourceType.SUBGROUP not in ('OpManager-Interface')";
            }

            rs = AMConnectionPool.executeQueryStmt(resourceIdQuery);
            while (rs.next()) {
                devicesList.add(rs.getString("RESOURCEID"));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return devicesList;
    }

    /**
     * Returns the DISPLAYNAME for a resource id, or null when no row matches or the lookup fails;
     * the last row read wins.
     */
    public static String getDisplayName(final String resourceId) {
        ResultSet rs = null;
        String dispName = null;
        try {
            final String selectQuery = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID=" + AMSecurityUtil.parseLong(resourceId);
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            while (rs.next()) {
                dispName = rs.getString("DISPLAYNAME");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return dispName;
    }

    /**
     * Serialises one map shape as JSON with the keys themeRef, it360Props, type, props (geometry,
     * transform, stroke and picture fill), textBody and nvOProps. A device gets a 32x32 icon
     * chosen from its resource type, category DEVICE and its resId. Anything else gets a 24x24
     * shortcut_icon.png, category SHORTCUT and the submap name. If building fails partway, the
     * partial object is still serialised and returned.
     */
    public static String createJSONStr(final String name, final String uniqueId, final int top, final int left, final boolean isDevice, final String submap) {
        JSONObject themeRefObj = new JSONObject();
        int imgWidth = 32;
        int imgHeight = 32;
        // This default survives only if an exception occurs before the branch below, because both
        // branches overwrite it.
        String imageName = "cable_modem.png";
        try {
            final JSONObject themeObj = new JSONObject();
            final JSONObject fontRefObj = new JSONObject();
            final JSONObject colorObj = new JSONObject();
            final ArrayList<Integer> colorList = new ArrayList<Integer>();
            colorList.add(255);
            colorList.add(255);
            colorList.add(255);
            colorObj.put("type", "CUSTOM").put("rgb", colorList);

            fontRefObj.put("color", colorObj).put("ref", "MINOR");

            final JSONObject strokeObj = new JSONObject();
            strokeObj.put("color", new JSONObject().put("type", "A1").put("tweaks", new JSONObject().put("shade", 0.5))).put("ref", "THEME");

            final JSONObject fillRefObj = new JSONObject();
            fillRefObj.put("color", new JSONObject().put("type", "A1")).put("ref", "THEME");

            themeObj.put("fontRef", fontRefObj);
            themeObj.put("strokeRef", strokeObj);
            themeObj.put("fillRef", fillRefObj);

            themeRefObj.put("themeRef", themeObj);

            final JSONObject it360PropsObj = new JSONObject();
            if (isDevice == true) {
                // getImageForResourceId returns default.png when the id is empty or unmatched, and
                // null when the stored IMAGEPATH is null.
                imageName = getImageForResourceId(uniqueId);
                it360PropsObj.put("category", "DEVICE").put("name", name).put("showLabel", "TRUE").put("resId", uniqueId).put("defaultIcon", "TRUE");
            } else {
                imgWidth = 24;
                imgHeight = 24;
                imageName = "shortcut_icon.png";
                it360PropsObj.put("category", "SHORTCUT").put("name", name).put("submap", submap).put("defaultIcon", "TRUE");
            }

            themeRefObj.put("it360Props", it360PropsObj);

            themeRefObj.put("type", "SHAPE");

            final JSONObject propsObj = new JSONObject();

            final JSONObject geomObj = new JSONObject();
            geomObj.put("type", "PRESET").put("preset", new JSONObject().put("type", "RECT"));

            propsObj.put("geom", geomObj);

            final JSONObject transformObj = new JSONObject();
            // Position comes from the caller's top and left with zindex 2; the size matches the
            // icon, and rotation and flipping are off.
            transformObj.put("fliph", false).put("flipv", false).put("dim", new JSONObject().put("width", imgWidth).put("height", imgHeight)).put("pos", new JSONObject().put("top", top).put("left", left).put("zindex", 2)).put("rotate", 0);

            propsObj.put("transform", transformObj);
            final JSONObject strokePropsObj = new JSONObject();

            final ArrayList<Integer> strokeColorList = new ArrayList<Integer>();
            strokeColorList.add(255);
            strokeColorList.add(0);
            strokeColorList.add(0);
            strokePropsObj.put("captype", "FLAT").put("width", 0).put("type", "SOLID").put("fill", new JSONObject().put("type", "SOLID").put("solid", new JSONObject().put("color", new JSONObject().put("type", "A1").put("rgb", strokeColorList)))).put("jointype", "ROUND");

            propsObj.put("stroke", strokePropsObj);
            final JSONObject fillPropsObj = new JSONObject();
            final ArrayList<Integer> fillColorList = new ArrayList<Integer>();
            fillColorList.add(79);
            fillColorList.add(129);
            fillColorList.add(189);
            // The picture fill loads /images/ plus the icon name. getImageForResourceId strips
            // that prefix from IMAGEPATH, so the path is not doubled.
            fillPropsObj.put("type", "PICT").put("solid", new JSONObject().put("color", new JSONObject().put("type", "A1").put("rgb", fillColorList))).put("pict", new JSONObject().put("type", new JSONObject().put("type", "FRAME")).put("value", new JSONObject().put("url", "/images/" + imageName).put("width", imgWidth).put("height", imgHeight)));

            propsObj.put("fill", fillPropsObj);

            themeRefObj.put("props", propsObj);

            final JSONObject txtBodyObj = new JSONObject();
            txtBodyObj.put("id", "selectionContainer");

            final JSONObject txtBodyPropsObj = new JSONObject();
            // The top inset equals the icon height, so the label text starts below the icon; wrap
            // NONE keeps it on one line.
            txtBodyPropsObj.put("inset", new JSONObject().put("left", 10).put("right", 0).put("top", imgHeight).put("bottom", 5));
            txtBodyPropsObj.put("wrap", "NONE");
            txtBodyObj.put("props", txtBodyPropsObj);

            final JSONArray parasArr = new JSONArray();
            txtBodyObj.put("paras", parasArr);
            final JSONObject parasObj = new JSONObject();
            parasArr.put(parasObj);
            final JSONArray portionsArr = new JSONArray();

            parasObj.put("portions", portionsArr);

            final JSONObject portionsObj = new JSONObject();
            final ArrayList<Integer> portionsColorList = new ArrayList<Integer>();

            portionsColorList.add(123);
            portionsColorList.add(123);
            portionsColorList.add(123);

            // The shape's label text is the name argument, at size 10 in Calibri with a grey fill.
            portionsObj.put("t", name).put("props", new JSONObject().put("size", 10).put("fill", new JSONObject().put("type", "SOLID").put("solid", new JSONObject().put("color", new JSONObject().put("type", "A1").put("rgb", portionsColorList)))).put("stroke", new JSONObject().put("type", "SOLID").put("captype", "FLAT").put("jointype", "ROUND").put("width", 0).put("fill", new JSONObject().put("type", "SOLID").put("solid", new JSONObject().put("color", new JSONObject().put("type", "A1").put("rgb", strokeColorList))))).put("font", new JSONObject().put("fontFamily", new JSONObject().put("name", "Calibri"))));
            portionsArr.put(portionsObj);
            final ArrayList<Integer> parasColorList = new ArrayList<Integer>();
            parasColorList.add(56);
            parasColorList.add(93);
            parasColorList.add(138);
            parasObj.put("style", new JSONObject().put("halign", "CENTER").put("level", 1).put("margin", new JSONObject().put("left", 0)).put("dir", "LTR").put("defPrProps", new JSONObject().put("font", new JSONObject().put("fontFamily", new JSONObject().put("name", "Calibri")).put("ref", "MINOR")).put("fill", new JSONObject().put("type", "SOLID").put("solid", new JSONObject().put("color", new JSONObject().put("type", "TX1").put("rgb", new JSONObject().put("0", 0).put("1", 0).put("2", 0))).put("size", 18).put("stroke", new JSONObject().put("type", "SOLID").put("width", 2.6666667).put("fill", new JSONObject().put("type", "SOLID").put("solid", new JSONObject().put("color", new JSONObject().put("type", "A1").put("tweaks", new JSONObject().put("shade", 0.5)).put("rgb", parasColorList)))).put("captype", "FLAT"))))).put("spacing", new JSONObject().put("line", new JSONObject().put("type", "PERCENT").put("percent", "1"))));
            parasObj.put("listNum", false);

            themeRefObj.put("textBody", txtBodyObj);
            final JSONObject locksObj = new JSONObject();
            locksObj.put("noRotation", true).put("noResize", true);
            final JSONObject nvODPropsObj = new JSONObject();
            nvODPropsObj.put("locks", locksObj);
            final JSONObject nvDPropsObj = new JSONObject();
            // The shape id is the resource id for devices and the random UUID for shortcuts, which
            // makes it match the first column stored by addDevice or addShortcut.
            nvDPropsObj.put("id", uniqueId);

            final JSONObject nvOPropsObj = new JSONObject();
            nvOPropsObj.put("nvDProps", nvDPropsObj);
            nvOPropsObj.put("nvODProps", nvODPropsObj);

            themeRefObj.put("nvOProps", nvOPropsObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // String.valueOf calls JSONObject.toString, which gives compact JSON text.
        final String devJSONString = String.valueOf(themeRefObj);
        themeRefObj = null;
        System.gc();
        return devJSONString;
    }

    /**
     * Returns the icon file name for a resource's type with "/images/" removed. It returns
     * default.png when the id is null or empty or no row matches. A null IMAGEPATH makes replace
     * throw; the exception is caught and the method returns null.
     */
    public static String getImageForResourceId(final String resourceId) {
        ResultSet rs = null;
        String imageName = "default.png";
        if (resourceId != null && !resourceId.equals("")) {
            try {
                final String deviceVsImageQuery = "select AM_ManagedObject.RESOURCEID ,AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.resourceid IN (" + AMSecurityUtil.parseLong(resourceId) + ")";
                rs = AMConnectionPool.executeQueryStmt(deviceVsImageQuery);
                while (rs.next()) {
                    imageName = rs.getString("IMAGEPATH");
                    imageName = imageName.replace("/images/", "");
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        AMLog.debug("MAPVIEWUTIL:Image for resource " + resourceId + " is " + imageName);
        return imageName;
    }

    /**
     * Inserts the device shape row with columns in this order: resource id, name, view id, JSON.
     * deviceId goes through Integer.parseInt, so ids outside the int range throw; the exception is
     * printed and no row is written.
     */
    public static void addDevice(final String mapViewID, final String deviceName, final String deviceId, final String devObjAsString) {
        PreparedStatement ps = null;
        try {
            final String devQuery = "insert into MAPVIEWDEVICE VALUES(?,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(devQuery);
            ps.setLong(1, Integer.parseInt(deviceId));
            ps.setString(2, deviceName);
            ps.setLong(3, AMSecurityUtil.parseLong(mapViewID));
            ps.setString(4, devObjAsString);
            ps.executeUpdate();
            AMLog.debug("MAPVIEWUTIL:Added device " + deviceName + " to mapview with id " + mapViewID);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Builds a shortcut shape at fixed position 10,10 with a fresh random UUID as its id, then
     * stores it through the five-argument overload. createMVForBsg passes the sub-view name as
     * both the target and the label.
     */
    public static void addShortcut(final String mapViewID, final String subMapName, final String shortCutName) {
        try {
            final String uniqueId = String.valueOf(UUID.randomUUID());
            final int top = 10;
            final int left = 10;
            final String scObjAsString = createJSONStr(shortCutName, uniqueId, top, left, false, subMapName);
            addShortcut(mapViewID, subMapName, shortCutName, uniqueId, scObjAsString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Columns in order: shortcut id, label, owning view id, target sub-view name, JSON. A
     * non-numeric mapViewID fails in AMSecurityUtil.parseLong and the exception is printed.
     */
    public static void addShortcut(final String mapViewID, final String subMapName, final String shortCutName, final String uniqueId, final String scObjAsString) {
        PreparedStatement ps = null;
        try {
            final String scQuery = "insert into MAPVIEWSHORTCUT VALUES(?,?,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(scQuery);
            ps.setString(1, uniqueId);
            ps.setString(2, shortCutName);
            ps.setLong(3, AMSecurityUtil.parseLong(mapViewID));
            ps.setString(4, subMapName);
            ps.setString(5, scObjAsString);
            ps.executeUpdate();
            AMLog.debug("MAPVIEWUTIL:Added SC " + shortCutName + " for the mapviewid " + mapViewID);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Creates a bare managed object of the caller's type and returns the RESOURCEID that
     * dao.create sets on it. Returns 0 when resourceName is null or creation fails. Unlike
     * createManagedApplication, the names are not filtered and no group rows are added.
     */
    public static long createMOForMGComponent(String displayName, String resourceName, String type, String description) {
        long resId = 0;
        try {
            AMManagedObject ammo = new AMManagedObject();
            if (resourceName != null) {
                ammo.setRESOURCENAME(resourceName);
                ammo.setDISPLAYNAME(displayName);
                ammo.setType(type);
                ammo.setDESCRIPTION(description);
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                dao.create(ammo);
                if (ammo != null) {
                    resId = ammo.getRESOURCEID();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("MGUtil :: Exception occurred while creating MO for :" + displayName);
        }

        return resId;
    }

    /**
     * Delegates with isADDM false, so both names pass through the character filter.
     */
    public static AMManagedObject createManagedApplication(final String applicationname, String resourcename,
        final String description, final String owner, final String[] resources, final String[] j2eeapps,
        final boolean isSubGroup, final int groupType) throws Exception {
        return createManagedApplication(applicationname, resourcename, description, owner, resources, j2eeapps, isSubGroup, groupType, false);
    }

    public static AMManagedObject createManagedApplication(String applicationname, String resourcename,
        final String description, final String owner, final String[] resources, final String[] j2eeapps,
        final boolean isSubGroup, final int groupType, final boolean isADDM) throws Exception {
        PreparedStatement ps = null;
        if(!isADDM) {
            // Example of the filter: "Web/App #1" becomes "WebApp 1", because only letters,
            // digits, '.', '-', '_' and spaces survive. isADDM true skips the filter for both
            // names.
            if(applicationname != null) {
                //Replacing all non letters(except (_-.)), non numbers and non space characters with empty string
                applicationname = applicationname.replaceAll("[^\\p{L}\\p{N}\\.\\-\\_\\ ]","");
            }
            if(resourcename != null) {
                //Replacing all non letters(except (_-.)), non numbers and non space characters with empty string
                resourcename = resourcename.replaceAll("[^\\p{L}\\p{N}\\.\\-\\_\\ ]","");
            }
        }

        try {
            final AMManagedObject ammo = new AMManagedObject();
            // RESOURCENAME falls back to the display name when no separate resource name is given.
            if (resourcename != null) {
                ammo.setRESOURCENAME(resourcename);
            } else {
                ammo.setRESOURCENAME(applicationname);
            }
            ammo.setType("HAI");
            ammo.setDISPLAYNAME(applicationname);
            ammo.setDESCRIPTION(description);
            final AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            // dao.create assigns the RESOURCEID that every insert below uses as HAID or RESID.
            dao.create(ammo);

            final String date = new Date(System.currentTimeMillis()).toString();
            String haidinsert = null;
            // The TYPE column is 0 for a top-level group and 1 when isSubGroup is set. GROUPTYPE
            // is the caller's groupType, both timestamps are the current time, and owner is bound
            // as a parameter.
            haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + ammo.getRESOURCEID() + ",?," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",0," + groupType + ")";
            if (isSubGroup) {
                haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + ammo.getRESOURCEID() + ",?," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",1," + groupType + ")";
            }
            ps = AMConnectionPool.getPreparedStatement(haidinsert);
            ps.setString(1, owner);
            ps.executeUpdate();

            // Adds the group's AM_ManagedObjectData row with the constant values 1, 5 and -1 and
            // the current time.
            final String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1," + System.currentTimeMillis() + ")";
            AMConnectionPool.executeUpdateStmt(ammodatainsert);
            try {

                AMLog.debug("Inserting Default Values Starts Here");
                // A false result is only logged, and exceptions are printed; neither prevents the
                // created object from being returned.
                if (!RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(), isSubGroup)) {
                    AMLog.debug("Inserting Default Rules Fails");
                }
                AMLog.debug("Inserting Default Values Ends Here");
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return ammo;
        } catch (final SQLException se) {
            throw se;
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }
    
    /**
     * Matches a group by exact DISPLAYNAME among TYPE 'HAI' objects and returns the first
     * RESOURCEID. Returns null for a null name, no match or an error.
     */
    public static String getMonitorGroupId(String groupName) {
        String haid = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if(groupName != null) {
                String query = "select RESOURCEID from AM_ManagedObject where TYPE='HAI' and DISPLAYNAME=?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, groupName);
                rs = AMConnectionPool.executeQuery(ps);
                if(rs.next()) {
                    haid = rs.getString("RESOURCEID");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return haid;
    }
    
    /**
     * Resolves groups by RESOURCENAME, not display name, using one IN clause with a placeholder
     * per name bound in iteration order. Names without a match are absent from the map; if two
     * rows share a name, the later one overwrites the earlier. An error is logged with its message
     * only and the partial map is returned.
     */
    public static Map<String, Long> fetchMGIdsByNames(Collection<String> mgNames) {
        Map<String, Long> result = new HashMap<String, Long>();
        if(mgNames == null || mgNames.isEmpty()) {
            return result;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID, RESOURCENAME FROM AM_ManagedObject WHERE TYPE='HAI' AND RESOURCENAME"+DBQueryUtil.getInPreparedStmt(mgNames.size()));
            int idx=1;
            for(String name: mgNames) {
                ps.setString(idx++, name);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while(rs != null && rs.next()) {
                result.put(rs.getString("RESOURCENAME"), rs.getLong("RESOURCEID"));
            }
        }catch(Exception e) {
            AMLog.debug("MGUtil::fetchMGIdsByNames::Error resolving MG IDs for "+mgNames.size()+" Monitor Groups:: Error - "+e.getMessage());
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }

    /**
     * Associates monitors to a Monitor Group; on the admin server the association is also pushed to the managed servers.
     *
     * @param parentId Monitor Group ID to which monitors to associate to
     * @param childIdList
     * @param callApplyRCA set to true to enable applyRCA for Monitor Group - Availability
     * @param synchRCAMapper Replicate MG-Availability construction to all its subgroup-Availability
     */
    public static void associateMonitor(int parentId, Vector<String> childIdList, final boolean callApplyRCA, final boolean synchRCAMapper){
        AMLog.debug("[MGUtil]::[PARENTID:"+parentId+"] inside associateMonitor() childIdList:"+childIdList+" callApplyRCA:"+callApplyRCA+" synchRCAMapper:"+synchRCAMapper);
        try {
            if (childIdList != null) {
                // Delegates the mapping and attribute work, passing the availability and health
                // attribute ids 17 and 18.
                AMResourceDependencyAdder.associateMonitor(parentId, childIdList, callApplyRCA, 17, 18, synchRCAMapper);
                updateDateInHolisticApplication(parentId);
                // On the admin server, children are grouped by managed server index. For example,
                // "101" and "102" on index 1 and "205" on index 2 give
                // {"1":["101","102"],"2":["205"]}. A non-numeric child id throws here, after the
                // association above has already been done, so the sync steps are skipped.
                if(EnterpriseUtil.isAdminServer()) {
                    Hashtable<String, JSONArray> mgTable = new Hashtable<>();
                    for(String childIdStr : childIdList) {
                        int childId = Integer.parseInt(childIdStr);
                        String masID = ""+EnterpriseUtil.getManagedServerIndex(childId);
                        JSONArray jsArr = mgTable.get(masID);
                        if(jsArr == null) {
                            jsArr = new JSONArray();
                            jsArr.put(childIdStr);
                            mgTable.put(masID,jsArr);
                        } else {
                            jsArr.put(childIdStr);
                        }
                    }
                    // A group is pushed to the managed servers only when AMCacheHandler has a
                    // dependent-device entry for it; the same check gates each subgroup below.
                    if(AMCacheHandler.getDependentDevice(parentId) != null) {
                        EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(mgTable, String.valueOf(parentId), 1);
                    }
                    // Each subgroup of this group has its own per-server table of monitors, and
                    // each table is synced under that subgroup's id.
                    Hashtable<String, Hashtable<String, JSONArray>> subMgTable = DBUtil.getAllMonitorsUnderSubGroupForMonitorGroup(String.valueOf(parentId), true);

                    Enumeration<String> enu  = subMgTable.keys();
                    while(enu.hasMoreElements()) {
                        String subGroupID = enu.nextElement();
                        Hashtable<String, JSONArray> subTable = subMgTable.get(subGroupID);
                        if(AMCacheHandler.getDependentDevice(subGroupID) != null) {
                            EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(subTable, subGroupID, 1);
                        }
                    }
                    DowntimeScheduleUtil.updateMASSYNCHDETAILS(String.valueOf(parentId), "edit");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
   /**
    * 
    * @param parentId Holistic ID for which to deassociate the Monitors to
    * @param childIdList
    * @param callApplyRCA set to true to enable applyRCA for Monitor Group - Availability
    * @param synchRCAMapper Replicate MG-Availability construction to all its subgroup-Availability
    */
    public static void deAssociateMonitor(int parentId, Vector<String> childIdList, final boolean callApplyRCA, final boolean synchRCAMapper) {
        // There is no try here, so exceptions from the delegate or the date update reach the
        // caller. MODIFIEDDATE is stamped even when childIdList is null.
        AMLog.debug("[MGUtil]::[PARENTID:"+parentId+"] inside deAssociateMonitor() childIdList:"+childIdList+" callApplyRCA:"+callApplyRCA+" synchRCAMapper:"+synchRCAMapper);
        if (childIdList != null) {
            AMResourceDependencyAdder.deAssociateMonitor(parentId, childIdList, callApplyRCA, 17, 18, synchRCAMapper);
        }
        updateDateInHolisticApplication(parentId);
    }

    /**
     * this method is to update the MODIFIEDDATE in AM_HOLISTICAPPLICATION to the current time if any modification occurs to MG
     * @param haid hid of which modified</br>
     */
    public static void updateDateInHolisticApplication(int haid) {
        // Sets MODIFIEDDATE to the current time and then hands the same SQL to
        // EnterpriseUtil.addUpdateQueryToFile. If the update throws, the file step is skipped and
        // the exception is printed.
        AMLog.debug("[MGUtil]::[HAID:"+haid+"] inside updateDateInHolisticApplication");
        String updateQuery = "UPDATE AM_HOLISTICAPPLICATION SET MODIFIEDDATE="+System.currentTimeMillis()+" WHERE HAID="+haid;
        try{
            AMConnectionPool.executeUpdateStmt(updateQuery);
            EnterpriseUtil.addUpdateQueryToFile(updateQuery);
        }catch(SQLException sqe){
            sqe.printStackTrace();
        }
    }

    /**
     * Returns the first parent of childId whose holistic row has the given GROUPTYPE, compared as
     * a quoted string. Returns null when there is none or the query fails.
     */
    public static String getParentID(final int childId , final int groupType) {
        AMLog.debug("[MGUtil]::[childId:"+childId+"] inside getParentID for groupType:"+groupType);
        String toRet = null;
        final String query = "SELECT PARENTID FROM AM_PARENTCHILDMAPPER, AM_HOLISTICAPPLICATION WHERE AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID AND AM_HOLISTICAPPLICATION.GROUPTYPE='" + groupType + "' AND AM_PARENTCHILDMAPPER.CHILDID='" + childId + "'";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                toRet = rs.getString(1);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }
    
    /**
     * Updates the parent child mapper for states.
     *
     * @param parentId        Holistic ID to which updation happens
     * @param childId         Resource ID
     * @param oldParentId     Old Holistic ID
     * @param synchRCAMapper  Replicate MG-Availability construction to all its subgroup-Availability
     */
    public static void updateParentChildMapper(final String parentId, final String childId, final String oldParentId, final boolean callApplyRCA, final boolean synchRCAMapper) {
        // Delegates with attribute ids 17 and 18 for both the new and the old parent, then stamps
        // both groups. parentId must parse as an int; NumberFormatException is not caught and
        // reaches the caller.
        AMLog.debug("[MGUtil]::[PARENTID:"+parentId+"] inside updateParentChildMapper() childId:"+childId+" oldParentId:"+oldParentId+" callApplyRCA:"+callApplyRCA+" synchRCAMapper:"+synchRCAMapper);
        AMResourceDependencyAdder.updateParentChildMapper(parentId, childId, oldParentId, callApplyRCA, synchRCAMapper , 17, 18, 17, 18);
        updateDateInHolisticApplication(Integer.parseInt(parentId));
        if(oldParentId!=null){
            updateDateInHolisticApplication(Integer.parseInt(oldParentId));
        }
    }

    /**
     * Each element must be a list whose index 1 holds a resource id. The result is a new list of
     * [DISPLAYNAME, RESOURCEID] pairs, in database order, for ids that are groups with a GROUPTYPE
     * other than 1013. Ids that are not groups drop out. A null input is returned as is, and an
     * empty input gives an empty list. A non-numeric id throws outside the try.
     */
    public static ArrayList filterGrpTypeFromMG(final ArrayList applications) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        if (applications != null) {
            final ArrayList totalList = new ArrayList();
            final ArrayList<Long> resids = new ArrayList<Long>();
            for (final Object listObj : applications) {
                final ArrayList list = (ArrayList) listObj;
                resids.add(Long.parseLong(String.valueOf(list.get(1))));
            }
            if (resids.size() > 0) {
                // One placeholder per id, bound from resids in order; the helper supplies the IN
                // clause.
                final String query = "SELECT AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID FROM AM_ManagedObject,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID AND GROUPTYPE NOT IN ('1013') AND AM_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resids.size());
                try {
                    ps = AMConnectionPool.getPreparedStatement(query);
                    for (int i = 0; i < resids.size(); i++) {
                        ps.setLong(i + 1, resids.get(i));
                    }
                    rs = AMConnectionPool.executeQuery(ps);
                    while (rs.next()) {
                        final ArrayList list = new ArrayList();
                        list.add(rs.getString(1));
                        list.add(rs.getString(2));
                        totalList.add(list);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
                return totalList;
            }
            return totalList;
        }
        return applications;
    }

    /**
     * Links each distinct resource under the group, adding a mapping only when none exists and
     * appending its insert SQL to vect when vect is given. It then adds dependent attributes for
     * every listed resource, stamps the group, runs applyRCA for both attributes and records the
     * edit for managed-server sync. Returns 1 on success and -404 on any exception, leaving any
     * links made before the failure in place.
     */
    public static int updateManagedApplicationResources(final String applicationname, final String displayname, final String[] resourcesArg, Vector vect) throws SQLException {
        PreparedStatement ps = null;
        try {
            final Vector resources = new Vector();

            // Removes duplicates while keeping the first occurrence, so ["5","7","5"] becomes
            // ["5","7"].
            for (int i = 0; (resourcesArg != null) && (i < resourcesArg.length); i++) {
                if (!resources.contains(resourcesArg[i])) {
                    resources.add(resourcesArg[i]);
                }
            }

            String query = "";

            for (int i = 0; i < resources.size(); i++) {
                final String resource = (String) resources.get(i);
                // Only new pairs are inserted, so calling again with the same resources adds no
                // duplicate mappings.
                if (ParentChildRelationalUtil.checkParentVsChildExists(Integer.parseInt(applicationname), Integer.parseInt(resource)) == false) {
                    final long id = DBUtil.insertParentChildMapper(Integer.parseInt(applicationname), Integer.parseInt(resource));
                    if (vect != null) {
                        query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( " + id + "," + AMSecurityUtil.parseLong(applicationname) + "," + AMSecurityUtil.parseLong(resource) + " )";
                        vect.add(query);
                    }
                }

            }

            final AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            // Runs for every resource, including ones that were already linked.
            for (int i = 0; i < resources.size(); i++) {
                adder.addDependentAttributes(Integer.parseInt(applicationname), Integer.parseInt((String) resources.get(i)));
            }

            updateDateInHolisticApplication(Integer.parseInt(applicationname));

            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), MG_AVAILABILITY_ATTRIBUTE_ID, System.currentTimeMillis(), true, true, 1);
            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), MG_HEALTH_ATTRIBUTE_ID, System.currentTimeMillis(), true, false, 2);
            try {
                if (EnterpriseUtil.isAdminServer()) {
                    DowntimeScheduleUtil.updateMASSYNCHDETAILS(applicationname, "edit");
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            vect = null;
            return -404;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
    }

    /**
     * Returns false for a non-numeric id, and true only when a TYPE 'HAI' managed object has that
     * RESOURCEID. Query errors also return false.
     */
    public static boolean isMonitorGroupIDExists(String mgId) {

        long mgID = -1;
        try {
            mgID = Long.parseLong(mgId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        String query = "select * from AM_ManagedObject where TYPE = 'HAI' AND RESOURCEID = ?";

        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, mgID);
            rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }

    /**
     * Maps group id to display name. Delegated admins and operators see only the groups they own
     * in AM_HOLISTICAPPLICATION_OWNERS; every other user sees all TYPE 'HAI' objects. An error
     * returns whatever was read before it, usually an empty map.
     */
    public static Map<Long, String> getAllMonitorGroups(String userName) {

        Map<Long, String> monitorGroups = new HashMap<Long, String>();
        ResultSet rs = null;
        
        try {
            String query = "select RESOURCEID AS HAID, DISPLAYNAME from AM_ManagedObject where TYPE = 'HAI'";

            if (DBUtil.isDelegatedAdmin(userName) || DBUtil.isOperatorRole(userName)) {
                query = "select HAID, DISPLAYNAME from AM_HOLISTICAPPLICATION_OWNERS " +
                    "inner join AM_ManagedObject on AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_ManagedObject.RESOURCEID " +
                    "WHERE OWNERID = " + DBUtil.getUserID(userName);
            }
            
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                monitorGroups.put(rs.getLong("HAID"), rs.getString("DISPLAYNAME"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return monitorGroups;
    }

}
