package com.adventnet.nms.mapdb.corba;

/**
 * Static helper for the MapDB_CI interface: converts between CORBA Any values, streams and typed
 * references.
 */
public class MapDB_CIHelper
{
	private static org.omg.CORBA.TypeCode _tc;

	// it is useless to have instances of this class
	private MapDB_CIHelper()
	{
	}

	public static MapDB_CI extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static void insert(org.omg.CORBA.Any any, MapDB_CI s)
	{
		org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
		write(out, s);
		any.read_value(out.create_input_stream(), type());
	}

	public static synchronized org.omg.CORBA.TypeCode type()
	{
		if (_tc == null)
		{
			// Built once and cached; synchronized so concurrent first callers cannot create two
			// instances.
			_tc = org.omg.CORBA.ORB.init().create_interface_tc(id(), "MapDB_CI");
		}
		return _tc;
	}

	public static String id()
	{
		return "IDL:com/adventnet/nms/mapdb/corba/MapDB_CI:1.0";
	}

	public static MapDB_CI read(org.omg.CORBA.portable.InputStream in)
	{
		return narrow(in.read_Object());
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, MapDB_CI s)
	{
		out.write_Object(s);
	}

	/**
	* method	: narrow
	* description : Narrow CORBA::Object to MapDB_CI
	* @param obj	: CORBA object to be narrowed
	* @return 	: MapDB_CI	Narrowed CORBA object
	* @throws org.omg.CORBA.BAD_PARAM Raised if obj cannot be narrowed
	*/
	public static MapDB_CI narrow(org.omg.CORBA.Object obj) throws org.omg.CORBA.BAD_PARAM
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof MapDB_CI)
		{
			return (MapDB_CI) obj;
		}
		else if (!obj._is_a(id()))
		{
			throw new org.omg.CORBA.BAD_PARAM();
		}
		else
		{
			// Reuses the existing delegate so the new stub talks to the same remote object.
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
			_MapDB_CIStub stub = new _MapDB_CIStub(delegate);
			return stub;
		}
	}
}
