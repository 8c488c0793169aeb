/*
 * Provides a Swing tree of titled nodes that is filled from a compact hierarchy string, where '>'
 * opens a child and '<' climbs back to the parent. It also supports selection by title, cut and
 * paste, and undoing one delete. Edits go through the shared DefaultTreeModel and are followed by
 * a reload and a new selection, so the view follows the node structure. Cut, delete and undelete
 * share the cuttedNode, cutFromParent and deletedNode fields, so an undelete restores the node
 * under the parent recorded by the most recent cut.
 */
package com.adventnet.ldap;

import java.applet.Applet;
import java.util.StringTokenizer;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class JTreeX extends JTree {
    /**
     * root and treeModel are created together; setAllStrings rebuilds the tree by clearing and
     * refilling this same root.
     */
    public Node root = new Node(this);
    /**
     * deletedNode keeps the node taken by deleteNode until unDeleteNode restores it, cuttedNode
     * keeps a cut node until pasteNode attaches it, and cutFromParent remembers the parent of the
     * last cut.
     */
    private Node deletedNode = null;
    private Node cutFromParent = null;
    private Node cuttedNode = null;
    public DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private boolean insert = true;
    private boolean initialized = false;
    private Applet applet = null;

    public JTreeX() {
        super();
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JTreeX(Applet inApplet) {
        super();
        setApplet(inApplet);
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setModel(treeModel);
    }

    public void setApplet(Applet inApplet) {
        applet = inApplet;
    }

    /**
     * Falls back to the root's title when nothing is selected.
     */
    public String getSelectedTitle() {	//return titile of the selected node
        Node node = getSelectedNode();
        return node.title;
    }

    public String[] getSelectedTitles() { //return titiles of the all selected nodes
        Node[] ns = getSelectedNodes();
        int size = ns.length;
        String[] titles = new String[size];
        for (int i = 0;  i < size; ++i ) {
            titles[i] = ns[i].title;
        }
        return titles;
    }

    public void setSelectedTitle(String title) { //set title of the selected node
        if (title == null) {
            title = "";
        }
        Node node = (Node)getLastSelectedPathComponent();
        node.title = title;
    }

    /**
     * A null selection path makes getLastPathComponent throw, and the second catch turns that into
     * the root, so this never returns null.
     */
    private Node getSelectedNode() { //return the selected node
        TreePath path = null;
        Node node = null;
        try {
            path = getSelectionPath();
        }
        catch (Exception e) {
            setSelectionPath(new TreePath(root));
        }
        try {
            node = (Node)path.getLastPathComponent();
        }
        catch (Exception e) {
            node = root;
        }
        return node;
    }

    /**
     * The arrays are sized by the selection count, and an entry whose path cannot be read stays
     * null.
     */
    private Node[] getSelectedNodes() {	//.. return all the selected nodes
        int count = getSelectionCount();
        TreePath[] paths = new TreePath[count];
        Node[] nodes = new Node[count];
        try {
            paths = getSelectionPaths();
        }
        catch (Exception e) {}
        for (int i = 0; i < count; ++i) {
            try {
                nodes[i] = (Node)paths[i].getLastPathComponent();
            }
            catch (Exception e) {}
        }
        return nodes;
    }

    public boolean isNodeSelected() { //.. TRUE if any node is selected
        if (getSelectionCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * A node must be selected and must not be the root. A neighbour chosen by Node.getNext is
     * selected before removal, so the selection never points at a detached node.
     */
    public void cutNode() {		//.. cut the selected node
        Node node = (Node)getLastSelectedPathComponent();
        if (node.isRoot()) { //cannot cut the root itself
            return;
        }
        Node parent = (Node)node.getParent();//save the parent
        selectNode(node.getNext());		//select a neighbouring node
        treeModel.removeNodeFromParent(node);	//cut the node
        cuttedNode = node;			//save the cutted node.
        cutFromParent = parent;
    }

    /**
     * The cut node is appended as the last child of whichever node is selected now. A second paste
     * does nothing because cuttedNode is cleared.
     */
    public void pasteNode() {	//..paste the cutted node
        if (cuttedNode == null) {	//nothing has been cutted..
            return;
        }
        Node parentNode = (Node)getLastSelectedPathComponent();	//get the node selected now
        Node node = cuttedNode;
        parentNode.add(node);			//attach the cutted node
        reloadSelectNode(parentNode, node);		//reload
        cuttedNode = null;			//reset the cuttedNode
    }

    /**
     * Reuses cutNode and then moves the node from cuttedNode to deletedNode, so pasteNode cannot
     * reattach it and only unDeleteNode can.
     */
    public void deleteNode() {
        cutNode();
        deletedNode = cuttedNode;
        cuttedNode = null;
    }

    /**
     * Selecting the recorded parent first makes pasteNode attach the node back under it. Both
     * fields are then cleared, so only one delete can be undone.
     */
    public void unDeleteNode() {
        if (deletedNode == null) {
            return;
        }
        if (cutFromParent == null) {
            return;
        }
        selectNode(cutFromParent);
        cuttedNode = deletedNode;
        pasteNode();
        cutFromParent = null;
        deletedNode = null;
    }

    public void addNewNode(String title) {
        Node tmp = new Node(this);
        tmp.title = title;
        root.add(tmp);
        reloadSelectNode(root,tmp);
    }

    /**
     * selectTarget is selected whether or not the reload throws, because the select after the
     * catch runs in both cases.
     */
    public void reloadSelectNode(Node node, Node selectTarget) {
        try {
            treeModel.reload(node);
        }
        catch (Exception e) {
            selectNode(selectTarget);
        }
        selectNode(selectTarget);
    }

    public void reloadSelectNode() {
        Node node = (Node)getLastSelectedPathComponent();
        reloadSelectNode(node,node);
    }

    public void reloadSelectNode(Node node) {
        try {
            treeModel.reload(node);
            selectNode(node);
        }
        catch (Exception e) {
            out("JTreeX:"+e.toString());
        }
    }

    public void selectNode(Node node) {
        TreeNode[] path = node.getPath();
        setSelectionPath(new TreePath(path));
    }

    public void addToselectedNodes(Node node) {
        TreeNode[] path = node.getPath();
        addSelectionPath(new TreePath(path));
    }

    /**
     * Parses the hierarchy string into a tree below root. Tracing Users Tree>a<>b<<<: the first
     * segment, up to the first > or <, names the root, and >a adds child a and descends. < climbs
     * back to root, >b adds child b, and the next < at the root ends the parse. Each segment is
     * split on commas into title and name, so x,y gives title x and name y.
     */
    public void setAllStrings(String hierarchy) {
        //..return if string is null
        if (hierarchy == null) {
            return;
        }
        getMinSelectionRow();
        int pos = 0;
        int len = hierarchy.length();
        Node node = new Node(this);
        Node tmpnode = new Node(this);
        while (pos < len - 1) {		//..while all hirerachy parsed(1)
            if (hierarchy.charAt(pos) == '>' || pos == 0) {
                //..'>'ascii code is 62
                //1. get type, title string(s)
                if (hierarchy.charAt(pos) == '>') {
                    pos++;
                }
                int t_pos = hierarchy.indexOf('>', pos);
                if (t_pos == -1) {
                    t_pos = len;
                }
                int b_pos = hierarchy.indexOf('<', pos);
                if (b_pos == -1) {
                    b_pos = len;
                }
                int min_pos = t_pos;
                if (b_pos < t_pos) {
                    min_pos = b_pos;
                }
                // Two adjacent markers give an empty segment and a null title, which leaves the
                // new node's default title and name in place.
                String title = (pos >= min_pos) ? null : hierarchy.substring(pos,min_pos).trim();
                if (pos == 0) {
                    node = root;
                    node.removeAllChildren();
                    if (title != null) {
                        StringTokenizer st = new StringTokenizer(title, ",");
                        if (st.hasMoreTokens()) {
                            node.title = st.nextToken();
                        }
                        else {
                            node.title = "";
                        }
                        if (st.hasMoreTokens()) {
                            node.name = st.nextToken();
                        }
                        else {
                            node.name = "";
                        }
                    }
                }
                else {
                    tmpnode = new Node(this);
                    if (title != null) {
                        StringTokenizer st = new StringTokenizer(title, ",");
                        if (st.hasMoreTokens()) {
                            tmpnode.title = st.nextToken();
                        }
                        else {
                            tmpnode.title = "";
                        }
                        if (st.hasMoreTokens()) {
                            tmpnode.name = st.nextToken();
                        }
                        else {
                            tmpnode.name = "";
                        }
                    }
                    // The new child becomes current, so a following '>' nests below it.
                    node.add(tmpnode);
                    node = (Node)node.getLastChild();
                }
                pos = min_pos;
            }
            else {			//..'<' =>( pop )
                // Each '<' climbs one level, and reaching the root stops the whole parse by moving
                // pos to the end.
                while (hierarchy.charAt(pos) == '<') {
                    if (node.isRoot()) {		//..cannot up to ROOT -> END.
                        pos = len;
                        break;
                    }
                    node = (Node)node.getParent();
                    pos++;
                    // A '<' at the final position ends parsing.
                    if (pos >= len - 1) {	//..If RIGHT'<'(end of array).
                        break;			//..then break
                    }
                }			//..LOOP ENDs at RIGHT'<'
                if (pos >= len - 1) {		//..If RIGHT'<'(end of array).
                    break;			//..then break
                }
            }
        }		//..while all hirerachy parsed(2)
        treeModel.reload(root);
        selectNode(root);
    }

    public void out(String s) {
        System.out.println(s);
    }

    public String itos(int number) {
        return new Integer(number).toString();
    }


    static class Node extends DefaultMutableTreeNode {

        public String title;
        public String name;
        //..unuse
        public String icon;
        public String hint;
        private final JTreeX owner;
        //constructors
        public Node(JTreeX owner,String title) {
            this.owner = owner;
            this.title = " ";	//..use
            name = " ";
            icon = " ";		//..unuse
            hint = " ";		//..unuse
            this.title = title;	//..use
        }

        /**
         * A new node starts with an empty title and a single-space name, icon and hint.
         */
        public Node(JTreeX owner) {
            this.owner = owner;
            title = " ";	//..use
            name = " ";
            icon = " ";		//..unuse
            hint = " ";		//..unuse
            title = "";		//..use
        }

        /**
         * Picks the node to select when this one is removed: the next sibling, else the previous
         * sibling, else the parent, else the root.
         */
        public Node getNext() {
            if (this.getNextSibling() != null) {
                return (Node)this.getNextSibling();
            }
            else if (this.getPreviousSibling() != null) {
                return (Node)this.getPreviousSibling();
            }
            else if (this.getParent() != null) {
                return (Node)this.getParent();
            }
            return (Node)this.getRoot();
        }

        /**
         * JTree renders nodes through toString, so the title is what the user sees.
         */
        public String toString() {
            return title;
        }
    }

    /**
     * Walks the tree in pre-order from the root and adds the first node whose title equals
     * wantedTitle to the current selection instead of replacing it. A leaf moves to its next
     * sibling, or climbs until an ancestor has one. Reaching the root ends the walk with nothing
     * added.
     */
    public void compareAndSelectNode(String wantedTitle){
        StringBuffer hierarchy = new StringBuffer();
        Node node = new Node(this);	//..operate node
        Node target = new Node(this);	//..temporary save

        node = this.root;
        while (true) {
            if(node.title != null &&  (wantedTitle).equals(node.title)){
                addToselectedNodes(node);
                return;
            }
            if(node.getChildCount() < 1) {
                if(!node.isRoot()) {
                    //..1. to next if exists
                    Node next = (Node)node.getNextSibling();
                    //..2. while  next  not exists
                    while (next == null) {
                        //..2.-1 up to upper.
                        next = (Node)node.getParent();
                        //..2.-2 If root then END .
                        if (next.isRoot()) {
                            break;
                        }
                        //..2.-3 else to next if exists.
                        node = next;
                        next = (Node)node.getNextSibling();
                    }
                    //..3. if has no next in all hirerachy then END
                    if (next.isRoot()) {
                        break;
                    }
                    node = next;
                }else{
                    //..End if the root
                    break;
                }
            }else{
                //..to child
                node = (Node)node.getFirstChild();
                continue;
            }
        }
    }

    /**
     * A selection is required; the root counts as a non-leaf even when it has no children.
     */
    public boolean checkIsLeaf(){
        Node lnode = (Node)getLastSelectedPathComponent();
        if(lnode == root) {
            return false;
        } else {
            return lnode.isLeaf();
        }
    }
    /**
     * Case is ignored, and any value other than multiple or single keeps the current selection
     * model.
     */
    public void setSelection_model(String mode){
        if(mode.equalsIgnoreCase("multiple")){
            DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
            selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
            this.setSelectionModel(selectionModel);
        }
        if(mode.equalsIgnoreCase("single")){
            DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
            selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            this.setSelectionModel(selectionModel);
        }
    }

}
