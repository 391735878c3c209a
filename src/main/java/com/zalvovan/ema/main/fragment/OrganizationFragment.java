/*
 * Shows the company's organization as a collapsible tree and swaps in an employee search result
 * list on request. The tree is built from the local database, either at view creation or later
 * when notification 71 arrives while the loading overlay is shown. Notification 72 starts a search
 * that hides the tree, and 73 brings the tree back. Notifications 80 and 81 track whether the
 * header is shown, which sets the bottom padding. Observers are added in onCreateView and removed
 * in onDestroyView, so callbacks only arrive while the view exists.
 */
package com.zalvovan.ema.main.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.db.model.OrganizationObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.OrganizationNode;
import com.zalvovan.ema.main.adapter.OrganizationSearchListAdapter;
import com.zalvovan.ema.main.adapter.OrganizationTreeAdapter;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.treeview.InMemoryTreeStateManager;
import com.zalvovan.ema.util.ui.treeview.TreeBuilder;
import com.zalvovan.ema.util.ui.treeview.TreeStateManager;
import com.zalvovan.ema.util.ui.treeview.TreeViewList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalvovan.m.platform.manager.Manager;

public class OrganizationFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    private final static String TAG = "OrganizationFragment";
    private FrameLayout organizationLayout;
    private OrganizationTreeAdapter simpleAdapter;
    private FrameLayout loadingLayout;
    private List<OrganizationObj> rootOrganizationObjs;
    private EmployeeObj myInfo;
    /**
     * Passed by reference to every tree adapter built here and never cleared in this class, so it
     * stays the same set across tree rebuilds.
     */
    private final Set<Long> selected = new HashSet<Long>();
    private TreeStateManager<OrganizationNode> manager = null;
    /**
     * Handed to the tree adapter as its depth limit.
     */
    private static final int MAX_DEPTH = 10;
    /**
     * Read once when the view is created and reused as the bottom padding whenever the header
     * counts as shown.
     */
    private int actionbarHeight;
    private boolean collapsible;
    /**
     * Starts true, so padding equals actionbarHeight until notification 81 sets it false.
     */
    private boolean isShowHeader = true;
    private TreeBuilder<OrganizationNode> treeBuilder;
    private TreeViewList treeView;
    private FrameLayout searchFrameLayout;
    private RecyclerView searchResultListView;
    private OrganizationSearchListAdapter searchResultAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.print("OrganizationFragment onCreateView");
        organizationLayout = (FrameLayout) inflater.inflate(R.layout.nm_organization, container, false);
        treeView = (TreeViewList)organizationLayout.findViewById(R.id.nm_organization_treeview);
        loadingLayout = (FrameLayout) organizationLayout.findViewById(R.id.nm_organization_loading);
        // Observers are registered before the data check below, so notification 71 can still build
        // the tree if the loading overlay is shown.
        registerNotificationCenter();
        actionbarHeight = EmaDataManager.getInstance().getActionBar().getHeight();

        searchFrameLayout = (FrameLayout)organizationLayout.findViewById(R.id.nm_organization_search_framelayout);
        searchResultListView = (RecyclerView)organizationLayout.findViewById(R.id.nm_organization_search_listview);
        searchResultListView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        searchResultAdapter = new OrganizationSearchListAdapter(getActivity());
        searchResultListView.setAdapter(searchResultAdapter);

        // When this check is false the tree is built at once. Otherwise only the loading overlay
        // is shown and the tree waits for notification 71.
        if(!Utils.checkOrgnizationDate()){
            makeTreeView();
            organizationLayout.setPadding(0,0,0,actionbarHeight);
            if(loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        return organizationLayout;
    }


    /**
     * Runs the database query and the view switch together on the UI thread. Nothing happens if
     * the result adapter has not been created yet.
     */
    private void searchEmployee(final String employeeName) {
        if(searchResultAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<EmployeeObj> employeeObjList = DBHelper.getInstance(getContext()).searchEmployee(employeeName);
                    // An empty result only shows a toast and leaves the tree or the earlier
                    // results visible.
                    if(employeeObjList.size() == 0) {
                        Toast.makeText(getActivity(),getString(R.string.EMPLOYEE_NOT_FOUND_DESC),Toast.LENGTH_SHORT).show();
                    } else {
                        searchFrameLayout.setVisibility(View.VISIBLE);
                        treeView.setVisibility(View.INVISIBLE);

                        // Results are stored through EmaDataManager before the adapter is told to
                        // refresh. The padding is cleared while results are shown.
                        EmaDataManager.getInstance().setEmployeeObjListForAdapter(employeeObjList);
                        searchResultAdapter.notifyDataSetChanged();
                        organizationLayout.setPadding(0,0,0,0);
                    }
                }
            });
        }
    }
    /**
     * These five ids must match the ones removed in unregisterNotificationCenter, or the fragment
     * keeps receiving callbacks after its view is gone.
     */
    private void registerNotificationCenter() {
        NotificationCenter.getInstance().addObserver(this, 71);
        NotificationCenter.getInstance().addObserver(this, 80);
        NotificationCenter.getInstance().addObserver(this, 81);
        NotificationCenter.getInstance().addObserver(this, 72);
        NotificationCenter.getInstance().addObserver(this, 73);
    }

    private void unregisterNotificationCenter() {
        NotificationCenter.getInstance().removeObserver(this, 71);
        NotificationCenter.getInstance().removeObserver(this, 80);
        NotificationCenter.getInstance().removeObserver(this, 81);
        NotificationCenter.getInstance().removeObserver(this, 72);
        NotificationCenter.getInstance().removeObserver(this, 73);
    }

    @Override
    public void onDestroyView() {
        // Removes the observers before the views are released, so later notifications do not touch
        // views from a destroyed layout.
        unregisterNotificationCenter();
        Log.print(TAG, "OrganizationFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Rebuilds the whole tree on the UI thread, then sets padding from the last header state
        // received.
        if(id == 71) {
            Log.print(TAG, "OrganizationFragment didReceivedNotification");
            Utils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    makeTreeView();
                    if(isShowHeader) {
                        organizationLayout.setPadding(0,0,0,actionbarHeight);
                    } else {
                        organizationLayout.setPadding(0,0,0,0);
                    }
                }
            });
        } else if(id == 81) {
            Log.print(TAG, "MAIN_ACTION_BAR_STATE_HIDE didReceivedNotification");
            isShowHeader = false;
            if(loadingLayout.getVisibility() != View.VISIBLE) {
                if(searchResultListView.getVisibility() == View.VISIBLE) {
                    organizationLayout.setPadding(0, 0, 0, 0);
                } else {
                    organizationLayout.setPadding(0, 0, 0, 0);
                }
            }
        } else if(id == 80) {
            // Padding changes only when the loading overlay is hidden. With the search list
            // visible it stays 0, otherwise it becomes actionbarHeight.
            Log.print(TAG, "MAIN_ACTION_BAR_STATE_SHOW didReceivedNotification");
            isShowHeader = true;
            if(loadingLayout.getVisibility() != View.VISIBLE) {
                if(searchResultListView.getVisibility() == View.VISIBLE) {
                    organizationLayout.setPadding(0, 0, 0, 0);
                } else {
                    organizationLayout.setPadding(0, 0, 0, actionbarHeight);
                }
            }
        } else if(id == 72) {
            Log.print(TAG, "ORGANIZATION_SEARCH : " + args[0]);
            // Calls toString on args[0], so the argument must be non-null. Empty text starts no
            // search.
            if(!TextUtils.isEmpty(args[0].toString()))
                searchEmployee(args[0].toString());
        } else if(id == 73) {
            // Ends the search by showing the tree again, setting the shared list to null and
            // refreshing the adapter.
            searchFrameLayout.setVisibility(View.GONE);
            treeView.setVisibility(View.VISIBLE);
            EmaDataManager.getInstance().setEmployeeObjListForAdapter(null);
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call makes a new state manager and builder, so a rebuild replaces the earlier tree and
     * keeps nothing but the selected set.
     */
    private void makeTreeView() {
        manager = new InMemoryTreeStateManager<OrganizationNode>();
        treeBuilder = new TreeBuilder<OrganizationNode>(manager);
        // Must run before the adapter is created, because it fills myInfo, whose department name
        // the adapter constructor reads.
        makeOrganizationTree();
        simpleAdapter = new OrganizationTreeAdapter(EmaDataManager.getInstance().getMainActivity(), selected, manager, MAX_DEPTH, myInfo.getDeptName(),treeBuilder);
        treeView.setAdapter(simpleAdapter);
        setCollapsible(true);
        EmaDataManager.getInstance().getMainActivity().registerForContextMenu(treeView);
        // Runs after the adapter is set, so the rebuilt tree first appears collapsed.
        manager.collapseChildren(null);
        treeView.setDivider(new ColorDrawable(EmaDataManager.getInstance().getMainActivity().getResources().getColor(R.color.list_divider)));
        treeView.setDividerHeight(1);
    }

    /**
     * Needs treeView to be found already, so it may only be called after onCreateView.
     */
    protected final void setCollapsible(final boolean newCollapsible) {
        collapsible = newCollapsible;
        treeView.setCollapsible(collapsible);
    }

    /**
     * True only for a non-null employee whose flag is exactly "Y" (case-sensitive). Null, empty or
     * any other value gives false.
     */
    private boolean checkShowAllOrganization(EmployeeObj employeeObj) {
        boolean result = false;
        if(employeeObj != null) {
            String isZalvovanGames = employeeObj.getZalvovanGames();
            if(!TextUtils.isEmpty(isZalvovanGames)) {
                if(true == isZalvovanGames.equals("Y")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Looks up the current user by Manager.getCn(), then adds depth-0 "dept" nodes with no
     * employee.
     */
    private void makeOrganizationTree() {
        myInfo = DBHelper.getInstance(getActivity()).getEmployeeByCn(Manager.getCn());
        // Looked up by the user's company name, although the method searches by department name.
        // Only used when the flag check fails.
        OrganizationObj organizationObj = DBHelper.getInstance(getActivity()).getOrganizationByDeptName(myInfo.getCompanyName());

        // With the flag set, every root organization becomes a top-level node in list order.
        // Otherwise only the user's own company node is added.
        if(true == checkShowAllOrganization(myInfo)) {
            rootOrganizationObjs = DBHelper.getInstance(getActivity()).getRootOrganization();
            for(int i = 0 ; i < rootOrganizationObjs.size() ; i++) {
                OrganizationNode rootDeptNode = new OrganizationNode();
                rootDeptNode.setEmployee(null);
                rootDeptNode.setOrganization(rootOrganizationObjs.get(i));
                rootDeptNode.setOrgType("dept");
                treeBuilder.sequentiallyAddNextNode(rootDeptNode, 0);
            }
        } else {
            OrganizationNode rootDeptNode = new OrganizationNode();
            rootDeptNode.setEmployee(null);
            rootDeptNode.setOrganization(organizationObj);
            rootDeptNode.setOrgType("dept");
            treeBuilder.sequentiallyAddNextNode(rootDeptNode, 0);
        }
    }
}
