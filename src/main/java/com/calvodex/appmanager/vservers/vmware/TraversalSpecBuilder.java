/*
 * Builds a vim25 PropertyFilterSpec that walks the inventory from a starting managed object and
 * collects chosen properties for each entity type. The template map names entity types and their
 * property lists; it is either loaded from VMMonitorDBUtil or passed in. The constructor feeds
 * every key through addTemplate, which turns on the matching enable flag and stores that type's
 * property paths. The enable setters can then switch types on or off, and setObjectRef supplies
 * the root. constructPropFilterSpec turns the flags into one PropertySpec per enabled type plus a
 * single ObjectSpec whose traversal tree comes from constructTraversalSpec.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Constructs traversal spec. This will be requried for constructing propfilterspec

public class TraversalSpecBuilder
{
    /**
     * Each flag adds a PropertySpec in constructPropFilterSpec and, except for Datacenter, the
     * traversal steps in constructTraversalSpec that reach that type.
     */
    boolean enableVM = false;
    boolean enableHostSystem = false;
    boolean enableDatastore = false;
    boolean enableRPool = false;
    boolean enableCluster = false;
    boolean enableDatacenter = false;
    /**
     * Maps a template name to a List of property names; addTemplate reads it by the same key.
     */
    Map templateProps = new HashMap();

    // vm props
    String[] vmProps = null;
    // host props
    String[] hostProps = null;
    // datastore props
    String[] datastoreProps = null;
    // resourcepool props
    String[] rpProps = null;
    // cluster props
    String[] clusterProps = null;
    // datacenter
    String[] datacenterProps = null;
    // starting object of the traversal, specify using setObjectRef
    Object getObject = null;

    /**
     * Loads the template map from VMMonitorDBUtil and enables each type it names.
     */
    public TraversalSpecBuilder(boolean getInventory)
    {
        this.templateProps = VMMonitorDBUtil.getEnityPropsForDiscovery();
        init();
    }

    /**
     * The map is stored by reference, not copied, so later addTemplate calls see changes made to
     * it.
     */
    public TraversalSpecBuilder(Map templateProps)
    {
        this.templateProps = templateProps;
        init();
    }

    private void init()
    {
        Iterator items = this.templateProps.keySet().iterator();
        while (items.hasNext())
        {
            String templateName = (String) items.next();
            addTemplate(templateName);
        }
    }

    /**
     * A null name is ignored, and an unknown name is looked up but sets nothing. A known name must
     * map to a non-null List, otherwise size() throws. Calling it again for the same name replaces
     * that type's property array.
     */
    public void addTemplate(String template)
    {
        if (template == null){
            return;
        }
        List propsList = (List) this.templateProps.get(template);
        String[] propsArr = (String[]) propsList.toArray(new String[propsList.size()]);
        if (template.equals("VirtualMachine"))
        {
            this.enableVM = true;
            this.vmProps = propsArr;
        }
        else if (template.equals("HostSystem"))
        {
            this.enableHostSystem = true;
            this.hostProps = propsArr;
        }
        else if (template.equals("Datastore"))
        {
            this.enableDatastore = true;
            this.datastoreProps = propsArr;
        }
        else if (template.equals("ResourcePool"))
        {
            this.enableRPool = true;
            this.rpProps = propsArr;
        }
        else if (template.equals("Cluster"))
        {
            // The Cluster template feeds the ClusterComputeResource property spec built in
            // constructPropFilterSpec.
            this.enableCluster = true;
            this.clusterProps = propsArr;
        }
        else if (template.equals("Datacenter"))
        {
            this.enableDatacenter = true;
            this.datacenterProps = propsArr;
        }
    }

    /**
     * Held as Object but cast to ManagedObjectReference in constructPropFilterSpec, so any other
     * type fails there with ClassCastException.
     */
    public void setObjectRef(Object obj)
    {
        getObject = obj;
    }

    /**
     * Turning a type on without a template leaves its property array null, and that null is passed
     * to setPathSet.
     */
    public void enableVM(boolean enable)
    {
        this.enableVM = enable;
    }

    public void enableHostSystem(boolean enable)
    {
        this.enableHostSystem = enable;
    }

    public void enableDatastore(boolean enable)
    {
        this.enableDatastore = enable;
    }

    public void enableRPool(boolean enable)
    {
        this.enableRPool = enable;
    }

    public void enableCluster(boolean enable)
    {
        this.enableCluster = enable;
    }

    /**
     * Builds fresh specs on every call, so flags changed between calls take effect. Types are
     * added in a fixed order: VirtualMachine, HostSystem, Datastore, ResourcePool,
     * ClusterComputeResource, Datacenter. The capacity of 4 only sizes the list initially.
     */
    public PropertyFilterSpec constructPropFilterSpec()
    {
        List propSpecList = new ArrayList(4);
        if (this.enableVM)
        {
            PropertySpec propSpec = new PropertySpec();
            propSpec.setType("VirtualMachine");
            propSpec.setPathSet(this.vmProps);
            propSpecList.add(propSpec);
        }
        if (this.enableHostSystem)
        {
            PropertySpec propSpec = new PropertySpec();
            propSpec.setType("HostSystem");
            propSpec.setPathSet(this.hostProps);
            propSpecList.add(propSpec);
        }
        if (this.enableDatastore)
        {
            PropertySpec propSpec = new PropertySpec();
            propSpec.setType("Datastore");
            propSpec.setPathSet(this.datastoreProps);
            propSpecList.add(propSpec);
        }
        if (this.enableRPool)
        {
            PropertySpec propSpec = new PropertySpec();
            propSpec.setType("ResourcePool");
            propSpec.setPathSet(this.rpProps);
            propSpecList.add(propSpec);
        }
        if (this.enableCluster)
        {
            PropertySpec propSpec = new PropertySpec();
            propSpec.setType("ClusterComputeResource");
            propSpec.setPathSet(this.clusterProps);
            propSpecList.add(propSpec);
        }
        if (this.enableDatacenter)
        {
            PropertySpec propSpec = new PropertySpec();
            propSpec.setType("Datacenter");
            propSpec.setPathSet(this.datacenterProps);
            propSpecList.add(propSpec);
        }
        PropertySpec[] propSpecArr = (PropertySpec[]) propSpecList.toArray(new PropertySpec[propSpecList.size()]);

        ObjectSpec objSpec = new ObjectSpec();
        // The single ObjectSpec is rooted at the setObjectRef object, and its only selection is
        // the folderToChild tree, so every collected object is reached from that root.
        objSpec.setObj((ManagedObjectReference)this.getObject);
        objSpec.setSelectSet(new SelectionSpec[]
                { constructTraversalSpec() });
        ObjectSpec[] objSpecArr = new ObjectSpec[1];
        objSpecArr[0] = objSpec;
        PropertyFilterSpec propFilterSpec = new PropertyFilterSpec();
        propFilterSpec.setPropSet(propSpecArr);
        propFilterSpec.setObjectSet(objSpecArr);

        return propFilterSpec;
    }

    /**
     * Returns the Folder.childEntity spec named folderToChild, whose select set holds every other
     * step. The first entry is a by-name reference back to folderToChild, which lets the walk
     * descend through nested folders. For example, with only VirtualMachine enabled, the select
     * set is [folderToChild reference, Datacenter.vmFolder], size 2.
     */
    public TraversalSpec constructTraversalSpec()
    {
        List traversalSpecList = new ArrayList(10);
        TraversalSpec folderToChild = new TraversalSpec();
        folderToChild.name = "folderToChild";
        folderToChild.type = "Folder";
        folderToChild.path = "childEntity";
        SelectionSpec f2c2 = new SelectionSpec();
        f2c2.setName("folderToChild");
        traversalSpecList.add(f2c2);
        // Datacenter.vmFolder leads back into folderToChild, so VM folders are walked recursively.
        if (this.enableVM)
        {
            TraversalSpec dcToVM = new TraversalSpec();
            dcToVM.type = "Datacenter";
            dcToVM.path = "vmFolder";
            SelectionSpec f2c1 = new SelectionSpec();
            f2c1.setName("folderToChild");
            dcToVM.setSelectSet(new SelectionSpec[]
                    { f2c1 });
            traversalSpecList.add(dcToVM);
        }
        // Hosts are reached through Datacenter.hostFolder, which returns to folderToChild, and
        // then through ComputeResource.host.
        if (this.enableHostSystem)
        {
            TraversalSpec dcToHost = new TraversalSpec();
            dcToHost.type = "Datacenter";
            dcToHost.path = "hostFolder";
            SelectionSpec f2C = new SelectionSpec();
            f2C.setName("folderToChild");
            dcToHost.setSelectSet(new SelectionSpec[]
                    { f2C });
            TraversalSpec crToHost = new TraversalSpec();
            crToHost.type = "ComputeResource";
            crToHost.path = "host";
            TraversalSpec dcToVM = new TraversalSpec();
            dcToVM.type = "Datacenter";
            dcToVM.path = "vmFolder";
            SelectionSpec f2c1 = new SelectionSpec();
            f2c1.setName("folderToChild");
            dcToVM.setSelectSet(new SelectionSpec[]
                    { f2c1 });
            traversalSpecList.add(dcToHost);
            traversalSpecList.add(crToHost);
        }
        // Datacenter.datastore followed by a by-name reference to folderToChild.
        if (this.enableDatastore)
        {
            TraversalSpec dcTods = new TraversalSpec();
            dcTods.type = "Datacenter";
            dcTods.path = "datastore";
            dcTods.setSelectSet(new SelectionSpec[]
                    { new SelectionSpec() });
            dcTods.getSelectSet()[0].setName("folderToChild");
            traversalSpecList.add(dcTods);
        }
        if (this.enableRPool)
        {
            // rpToRp selects itself by name, so nested resource pools are followed to any depth;
            // crToRp enters the pool tree from a compute resource.
            TraversalSpec rpToRp = createTraversalSpec("rpToRp", "ResourcePool", "resourcePool", new String[]
                    { "rpToRp" });
            createTraversalSpec("rpToVm", "ResourcePool", "vm", new SelectionSpec[0]);
            TraversalSpec crToRp = createTraversalSpec("crToRp", "ComputeResource", "resourcePool", new String[]
                    { "rpToRp" });
            traversalSpecList.add(rpToRp);
            traversalSpecList.add(crToRp);
            // Compute resources sit under the host folder, so this hostFolder step is added only
            // when neither the host branch nor the cluster branch adds one.
            if (!this.enableHostSystem && !this.enableCluster)
            {
                traversalSpecList.add(createTraversalSpec("dcToHost", "Datacenter", "hostFolder", new String[]
                        { "folderToChild" }));
            }
        }
        // Only addTemplate can turn this flag on, since there is no enableDatacenter setter. It
        // adds another Folder.childEntity step that returns to folderToChild.
        if (this.enableDatacenter)
        {
            TraversalSpec datacenterSpec = new TraversalSpec();
            datacenterSpec.type = "Folder";
            datacenterSpec.path = "childEntity";
            datacenterSpec.setSelectSet(new SelectionSpec[]
                    { new SelectionSpec() });
            datacenterSpec.getSelectSet()[0].setName("folderToChild");
            traversalSpecList.add(datacenterSpec);
        }
        if (this.enableCluster)
        {
            // Clusters are reached through Datacenter.hostFolder plus a further Folder.childEntity
            // step, and both lead back to folderToChild.
            TraversalSpec dcToHost = new TraversalSpec();
            dcToHost.type = "Datacenter";
            dcToHost.path = "hostFolder";
            SelectionSpec f2C = new SelectionSpec();
            f2C.setName("folderToChild");
            dcToHost.setSelectSet(new SelectionSpec[]
                    { f2C });
            traversalSpecList.add(dcToHost);
            TraversalSpec clusterSpec = new TraversalSpec();
            clusterSpec.type = "Folder";
            clusterSpec.path = "childEntity";
            clusterSpec.setSelectSet(new SelectionSpec[]
                    { new SelectionSpec() });
            clusterSpec.getSelectSet()[0].setName("folderToChild");
            traversalSpecList.add(clusterSpec);
        }

        int noOfTraversals = traversalSpecList.size();
        SelectionSpec[] selectionSpecArr = (SelectionSpec[]) traversalSpecList.toArray(new SelectionSpec[noOfTraversals]);
        // The collected steps become folderToChild's own select set, closing the recursion.
        folderToChild.setSelectSet(selectionSpecArr);
        return folderToChild;
    }

    /**
     * Turns each name in selectPath into a by-name SelectionSpec first; e.g. {"rpToRp"} yields one
     * reference to rpToRp.
     */
    public static TraversalSpec createTraversalSpec(String name, String type, String path, String[] selectPath)
    {
        return createTraversalSpec(name, type, path, createSelectionSpec(selectPath));
    }

    public static TraversalSpec createTraversalSpec(String name, String type, String path, SelectionSpec[] selectSet)
    {
        TraversalSpec ts = new TraversalSpec();
        ts.setName(name);
        ts.setType(type);
        ts.setPath(path);
        // Specs made here always get a name and an explicit skip of Boolean.FALSE.
        ts.setSkip(Boolean.FALSE);
        ts.setSelectSet(selectSet);
        return ts;
    }

    /**
     * Returns one name-only SelectionSpec per entry, in order. An empty array gives an empty
     * result, and a null array throws.
     */
    public static SelectionSpec[] createSelectionSpec(String[] names)
    {
        SelectionSpec[] sss = new SelectionSpec[names.length];
        for (int i = 0; i < names.length; i++)
        {
            sss[i] = new SelectionSpec();
            sss[i].setName(names[i]);
        }
        return sss;
    }

}
