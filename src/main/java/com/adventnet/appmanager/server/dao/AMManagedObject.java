/*
 * Holds one row of the AM_ManagedObject table as a plain value object: a resource id, name, type,
 * display name and description, plus a DCSTARTED flag. The DAO fills it through the setters and
 * reads it through the getters when it inserts, updates, loads or lists rows. Callers can compare
 * two instances with hasEqualMapping or copy one with clone.
 */
package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

public  class  AMManagedObject  implements Cloneable ,Serializable
{


    //persistent attributes
    private int RESOURCEID;
    private String RESOURCENAME;
    private String Type;
    private String DISPLAYNAME;
    private String DESCRIPTION;
    /**
     * Starts at 1, so an object whose setDCSTARTED was never called is inserted by the DAO's
     * create methods with DCSTARTED 1.
     */
    private int DCSTARTED=1;


    public AMManagedObject() {
    }
    /**
     * Sets only the id and leaves every string field null, which suits a lookup such as load,
     * where only RESOURCEID is bound before the row fills the rest.
     */
    public AMManagedObject(int RESOURCEID) {
        this.RESOURCEID=RESOURCEID;
    }
    public  int getRESOURCEID ()
    {
        return RESOURCEID;
    }
    public  void setRESOURCEID(int RESOURCEIDIn)
    {
        this.RESOURCEID=RESOURCEIDIn;
    }
    public  String getRESOURCENAME ()
    {
        return RESOURCENAME;
    }
    public  void setRESOURCENAME(String RESOURCENAMEIn)
    {
        this.RESOURCENAME=RESOURCENAMEIn;
    }
    public  String getType ()
    {
        return Type;
    }
    public  void setType(String TypeIn)
    {
        this.Type=TypeIn;
    }
    public  String getDISPLAYNAME ()
    {
        return DISPLAYNAME;
    }
    public  void setDISPLAYNAME(String DISPLAYNAMEIn)
    {
        this.DISPLAYNAME=DISPLAYNAMEIn;
    }
    public  String getDESCRIPTION ()
    {
        return DESCRIPTION;
    }
    public  void setDESCRIPTION(String DESCRIPTIONIn)
    {
        this.DESCRIPTION=DESCRIPTIONIn;
    }
    public  int getDCSTARTED ()
    {
        return DCSTARTED;
    }
    public void setDCSTARTED(int started) {
        DCSTARTED = started;
    }

    /**
     * Sets the id and the four strings in one call; DCSTARTED keeps whatever value it already had.
     */
    public void setAll(int RESOURCEIDIn,
                       String RESOURCENAMEIn,
                       String TypeIn,
                       String DISPLAYNAMEIn,
                       String DESCRIPTIONIn)
    {
        this.RESOURCEID=RESOURCEIDIn;
        this.RESOURCENAME=RESOURCENAMEIn;
        this.Type=TypeIn;
        this.DISPLAYNAME=DISPLAYNAMEIn;
        this.DESCRIPTION=DESCRIPTIONIn;
    }
    /**
     * Returns true only if the ids match and each of the four strings is equal, where a null field
     * matches only a null field; for example, a null name against "" gives false. The argument
     * must not be null, since its getters are called directly.
     */
    public  boolean hasEqualMapping(AMManagedObject valueObject)
    {
        if( valueObject.getRESOURCEID() != this.RESOURCEID)
            return false;
        if( this.RESOURCENAME == null)
        {
            if( valueObject.getRESOURCENAME() != null)
                return false;
        }
        else if( !this.RESOURCENAME.equals( valueObject.getRESOURCENAME()))
            return false;
        if( this.Type == null)
        {
            if( valueObject.getType() != null)
                return false;
        }
        else if( !this.Type.equals( valueObject.getType()))
            return false;
        if( this.DISPLAYNAME == null)
        {
            if( valueObject.getDISPLAYNAME() != null)
                return false;
        }
        else if( !this.DISPLAYNAME.equals( valueObject.getDISPLAYNAME()))
            return false;
        if( this.DESCRIPTION == null)
        {
            if( valueObject.getDESCRIPTION() != null)
                return false;
        }
        else if( !this.DESCRIPTION.equals( valueObject.getDESCRIPTION()))
            return false;
        return true;
    }
    /**
     * Builds a multi-line text with one "NAME = value" line per field, printing null fields as
     * "null"; the final header has no lines after it.
     */
    public  String toString()
    {
        StringBuffer out=new StringBuffer();
        out.append("\nclass AMManagedObject, representing table AM_ManagedObject\n");
        out.append("Persistent attributes: \n");
        out.append("RESOURCEID = "+this.RESOURCEID+"\n");
        out.append("RESOURCENAME = "+this.RESOURCENAME+"\n");
        out.append("Type = "+this.Type+"\n");
        out.append("DISPLAYNAME = "+this.DISPLAYNAME+"\n");
        out.append("DESCRIPTION = "+this.DESCRIPTION+"\n");
        out.append("Non persistent attributes: \n");
        return out.toString();
    }
    /**
     * Builds a new object through the setters and gives each non-null string a new String
     * instance; DCSTARTED is not set, so the copy holds the field's default of 1.
     */
    public Object clone()
    {
        AMManagedObject cloned = new AMManagedObject();
        cloned.setRESOURCEID( this.RESOURCEID );
        cloned.setRESOURCENAME( this.RESOURCENAME == null ? null : new String( this.RESOURCENAME ));
        cloned.setType( this.Type == null ? null : new String( this.Type ));
        cloned.setDISPLAYNAME( this.DISPLAYNAME == null ? null : new String( this.DISPLAYNAME ));
        cloned.setDESCRIPTION( this.DESCRIPTION == null ? null : new String( this.DESCRIPTION ));
        return cloned;
    }

}
