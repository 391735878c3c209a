package com.zalvovan.ema.util.ui.treeview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.model.OrganizationNode;

/**
 * Shows the visible nodes of a TreeStateManager as list rows. Each row is a wrapper layout with an
 * indent area and a frame holding the subclass's child view. populateTreeItem casts node ids to
 * OrganizationNode, so any other T fails with ClassCastException when rows are built.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter implements ListAdapter {
	
	private static final String		TAG								= AbstractTreeViewAdapter.class.getSimpleName();
	
    private final Activity 			activity;
    /** 회사 그룹 리스트 계층구조  */
    private final TreeStateManager<T> treeStateManager;
    private final LayoutInflater 	layoutInflater;
    private final int 				numberOfLevels;
    private int 					indicatorGravity 				= 0;
    private Drawable 				collapsedDrawable;
    private Drawable 				expandedDrawable;
    private Drawable 				rowBackgroundDrawable;
    private Drawable 				indicatorBackgroundDrawable;
    /** Indent 너비 */
    private int 					indentWidth 					= 0;
    private boolean 				collapsible;
    
    private String 					deptName;

    public Activity getActivity() {
        return activity;
    }

    protected TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    /**
     * Nodes without children are left as they are. Expanding opens only the direct children, not
     * deeper levels.
     */
    protected void expandCollapse(T id) {
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(id);
        if (info.isWithChildren()) {
            if (info.isExpanded()) {
                treeStateManager.collapseChildren(id);
            } else {
                treeStateManager.expandDirectChildren(id);
            }
        }
    }

    /**
     * The indent only grows to fit the wider indicator drawable and is never reduced here. For
     * example, an indent of 20 with drawables 32 and 24 wide becomes 32.
     */
    private void calculateIndentWidth() {
        if (expandedDrawable != null) {
            indentWidth = Math.max(getIndentWidth(), expandedDrawable.getIntrinsicWidth());
        }
        if (collapsedDrawable != null) {
            indentWidth = Math.max(getIndentWidth(), collapsedDrawable.getIntrinsicWidth());
        }
    }

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.numberOfLevels = numberOfLevels;
        this.collapsedDrawable = null;
        this.expandedDrawable = null;
        this.rowBackgroundDrawable = null;
        this.indicatorBackgroundDrawable = null;
    }

    // //////////////////////////////////////////////////////////////////
    // Wrapping the manager's methods
    // //////////////////////////////////////////////////////////////////

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the manager, so tree changes notify the list without this
        // adapter calling notifyDataSetChanged.
        treeStateManager.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        treeStateManager.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        // Counts only visible nodes; descendants of collapsed nodes are excluded.
        return treeStateManager.getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    public T getTreeId(int position) {
        // Positions index the visible list and must be in 0..getCount()-1.
        return treeStateManager.getVisibleList().get(position);
    }

    public TreeNodeInfo<T> getTreeNodeInfo(int position) {
        return treeStateManager.getNodeInfo(getTreeId(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires view types in 0..getViewTypeCount()-1, so every node level must be
        // below numberOfLevels.
        return getTreeNodeInfo(position).getLevel();
    }

    @Override
    public int getViewTypeCount() {
        return numberOfLevels;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    public void setDeptName(String deptName) {
    	this.deptName = deptName;
    }
    
    /**
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Inflates a new row layout for the item at the given position and fills it
     * with a freshly created child view. The convertView is not reused.
     *
     * @param position    The position of the item within the adapter's data set.
     * @param convertView The old view (ignored).
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Get the tree node info for this node, this will tell us the depth of this node, and the
        // expanded status
        TreeNodeInfo<T> nodeInfo = getTreeNodeInfo(position);

        // A new row is inflated on every call and convertView is ignored, so updateView is never
        // reached from getView.
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.nm_listview_orgranization_wrapper_item, null);
        // Passing true always attaches the new child view to the row's frame.
        return this.populateTreeItem(layout, getNewChildView(nodeInfo), nodeInfo, true);
    }

    /**
     * This method has to be implemented by the application developer and
     * returns the view for this TreeNode
     *
     * @param treeNodeInfo
     * @return the view for this tree node
     */

    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    /**
     * Updates the view when it is reused. This method can be implemented by the
     * application developer.
     *
     * @param convertView  The view to update
     * @param treeNodeInfo The node info for this node
     * @return the new view that will be used in the list
     */
    public abstract View updateView(View convertView, TreeNodeInfo<T> treeNodeInfo);

    /**
     * Can be overwritten if rows have individual background
     *
     * @param treeNodeInfo The node info for this node
     * @return the background drawable, null by default
     */
    public Drawable getBackgroundDrawable(TreeNodeInfo<T> treeNodeInfo) {
        return null;
    }

    public final LinearLayout populateTreeItem(LinearLayout layout, View childView, TreeNodeInfo<T> nodeInfo, boolean newChildView) {

        // Here we have to set the correct properties of the layout, like margin, etc...
        // Layout height have to be MATCH_PARENT at all times!
        LinearLayout.LayoutParams indicatorLayoutParams;

        // The indicator area is as wide as the computed indentation and always fills the row
        // height.
        indicatorLayoutParams = new LinearLayout.LayoutParams(calculateIndentation(nodeInfo), ViewGroup.LayoutParams.MATCH_PARENT);

        final LinearLayout indicatorLayout = (LinearLayout) layout.findViewById(R.id.treeview_list_item_image_layout);

        indicatorLayout.setGravity(indicatorGravity);
        indicatorLayout.setLayoutParams(indicatorLayoutParams);

        // 조직도 표시줄
        final FrameLayout teamLabel = (FrameLayout) layout.findViewById(R.id.treeview_list_label);
        // Unchecked cast: node ids must be OrganizationNode instances.
        final OrganizationNode treeNodeData = (OrganizationNode) nodeInfo.getId();

        // Rows without an organization keep the layout's default colors and get press feedback in
        // the touch listener below.
        if (treeNodeData.getOrganization() != null) {

            // 현재 부서와 일치하면 강조 표시
            if (!TextUtils.isEmpty(treeNodeData.getOrganization().getOrgDeptName()) && treeNodeData.getOrganization().getOrgDeptName().equals(this.deptName)) {

                teamLabel.setVisibility(View.VISIBLE);
                teamLabel.setBackgroundColor(Color.parseColor("#ffd90d"));
                indicatorLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {

                // 팀 정보가 존재하지만 강조 대상이 아닐때: 레벨별 색상 표시
                teamLabel.setVisibility(View.VISIBLE);

                // Levels 0 to 5 use the same red with alpha 0x00, 0x33, 0x66, 0x99, 0xCC and 0xFF,
                // which is 0%, 20%, 40%, 60%, 80% and 100% opacity. Deeper levels keep the
                // layout's own label background.
                switch (nodeInfo.getLevel()) {

                    case 0:

                        teamLabel.setBackgroundColor(Color.parseColor("#00d91e28"));
                        break;
                    case 1:

                        teamLabel.setBackgroundColor(Color.parseColor("#33d91e28"));
                        break;
                    case 2:

                        teamLabel.setBackgroundColor(Color.parseColor("#66d91e28"));
                        break;
                    case 3:

                        teamLabel.setBackgroundColor(Color.parseColor("#99d91e28"));
                        break;
                    case 4:

                        teamLabel.setBackgroundColor(Color.parseColor("#ccd91e28"));
                        break;
                    case 5:

                        teamLabel.setBackgroundColor(Color.parseColor("#FFd91e28"));
                        break;
                    default:
                        break;
                }
                indicatorLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            childView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // No click listener on the indicator, so taps fall through to the list's item click
        // handling.
        indicatorLayout.setOnClickListener(null);
        layout.setTag(nodeInfo.getId());
        FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.treeview_list_item_frame);
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        childView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Raw MotionEvent codes: 0 is ACTION_DOWN, and 1, 10, 3 and 7 are ACTION_UP,
                // ACTION_HOVER_EXIT, ACTION_CANCEL and ACTION_HOVER_MOVE. Only rows without an
                // organization change color on press.
                if (event.getAction() == 0) {

                    if (treeNodeData.getOrganization() == null) {

                        indicatorLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
                        childView.setBackgroundColor(Color.parseColor("#e4e4e4"));
                    }
                } else if (event.getAction() == 1||event.getAction() == 10 || event.getAction() == 3 || event.getAction() == 7) {

                    if (treeNodeData.getOrganization() != null) {

                        indicatorLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        childView.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        indicatorLayout.setBackgroundColor(Color.parseColor("#f6f5f4"));
                        childView.setBackgroundColor(Color.parseColor("#f6f5f4"));
                    }
                }
                // Returning false leaves the touch unconsumed, so the list still sees the click.
                return false;
            }
        });

        // addView throws if childView already has a parent. Pass false when reusing a child that
        // is already in this frame.
        if (newChildView) {
            frameLayout.addView(childView, childParams);
        }

        // Both the row and the frame carry the node id as their tag.
        frameLayout.setTag(nodeInfo.getId());

        return layout;
    }

    protected int calculateIndentation(TreeNodeInfo<T> nodeInfo) {
        // For example, an indent of 32 at level 2 gives 64 px, or 96 px when collapsible adds one
        // extra step.
        return getIndentWidth() * (nodeInfo.getLevel() + (collapsible ? 1 : 0));
    }

    protected Drawable getDrawable(TreeNodeInfo<T> nodeInfo) {
        return nodeInfo.isExpanded() ? expandedDrawable : collapsedDrawable;
    }

    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
    }

    public void setCollapsedDrawable(Drawable collapsedDrawable) {
        this.collapsedDrawable = collapsedDrawable;
        calculateIndentWidth();
    }

    public void setExpandedDrawable(Drawable expandedDrawable) {
        this.expandedDrawable = expandedDrawable;
        calculateIndentWidth();
    }

    /**
     * A value smaller than an indicator drawable's width is raised to it. For example, 10 with a
     * 24-wide drawable ends up as 24.
     */
    public void setIndentWidth(int indentWidth) {
        this.indentWidth = indentWidth;
        calculateIndentWidth();
    }

    public void setRowBackgroundDrawable(Drawable rowBackgroundDrawable) {
        this.rowBackgroundDrawable = rowBackgroundDrawable;
    }

    public void setIndicatorBackgroundDrawable(Drawable indicatorBackgroundDrawable) {
        this.indicatorBackgroundDrawable = indicatorBackgroundDrawable;
    }

    /**
     * add extra indent whether it is collapsible or expandable
     *
     * @param collapsible
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void refresh() {
        treeStateManager.refresh();
    }

    private int getIndentWidth() {
        return indentWidth;
    }

    public void handleItemClick(View view, Object id) {
        // Unchecked cast. An id of the wrong type is not caught here and fails inside the manager.
        @SuppressWarnings("unchecked") T idAsT = (T) id;
        expandCollapse(idAsT);
    }

}
