/*
 * Renders an organization tree whose rows are either departments or employees, and fills in a
 * department's children from the local database the first time it is clicked open. When a
 * department's user field holds a comma-separated list of cns, the adapter first asks the platform
 * which of them are push-activated and records those in EmaDataManager. updateView later reads
 * that record to pick the online, offline or not-activated icon. A department row toggles
 * expansion, an employee row opens the employee's info, and the talk button creates a one-to-one
 * group through Manager and opens ChatActivity when that succeeds.
 */
package com.zalvovan.ema.main.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.db.model.OrganizationObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.OrganizationNode;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.util.ui.glide.Glide;
import com.zalvovan.ema.util.ui.treeview.AbstractTreeViewAdapter;
import com.zalvovan.ema.util.ui.treeview.TreeBuilder;
import com.zalvovan.ema.util.ui.treeview.TreeNodeInfo;
import com.zalvovan.ema.util.ui.treeview.TreeStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnGetPushActivateCallback;
import net.zalvovan.m.community.data.talk.ActivationList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

/**
 * Tree adapter over OrganizationNode keys; the tree state comes from the base class manager and
 * new children are attached through the shared TreeBuilder.
 */
public class OrganizationTreeAdapter extends AbstractTreeViewAdapter<OrganizationNode> {

    /**
     * Used for inflating rows, posting work to the UI thread, starting activities and as the
     * context for database, image and toast calls.
     */
    private Activity activity;
    /**
     * Builder used to attach children under an existing node when a department is opened.
     */
    private TreeBuilder<OrganizationNode> treeBuilder;

    /**
     * Hands the activity, state manager and level count to the base adapter and stores the
     * department name through the base setter.
     */
    public OrganizationTreeAdapter(Activity activity,
                                   Set<Long> selected, TreeStateManager<OrganizationNode> treeStateManager,
                                   int numberOfLevels, String deptName, TreeBuilder<OrganizationNode> treeBuilder) {
        super(activity, treeStateManager, numberOfLevels);
        this.activity = activity;
        this.treeBuilder = treeBuilder;
        this.setDeptName(deptName);

    }

    /**
     * Looks the key up again through the tree manager and labels it with the employee's user name,
     * otherwise the department name, otherwise the raw org type string.
     */
    private String getDescription(OrganizationNode id) {
        OrganizationNode node = getManager().getNodeInfo(id).getId();
        if (node.getEmployee() != null) {
            return node.getEmployee().getUserName();
        } else if (node.getOrganization() != null) {
            return node.getOrganization().getOrgDeptName();
        }
        return node.getOrgType();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getNewChildView(TreeNodeInfo<OrganizationNode> treeNode) {
        // Inflated with no parent; updateView then fills every widget so new and recycled rows
        // share one code path.
        LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.nm_listview_orgranization_item, null);
        return updateView(viewLayout, treeNode);
    }

    @Override
    public LinearLayout updateView(View view, final TreeNodeInfo<OrganizationNode> treeNodeInfo) {
        final OrganizationNode orgNode = treeNodeInfo.getId();
        LinearLayout viewLayout = (LinearLayout) view;

        TextView descriptionView = viewLayout
                .findViewById(R.id.nm_organization_list_item_description);
        descriptionView.setText(getDescription(orgNode));

        ImageView imgUp = viewLayout.findViewById(R.id.nm_organization_down);
        ImageView imgDown = viewLayout.findViewById(R.id.nm_organization_up);

        FrameLayout employeeImageFrameLayout = viewLayout
                .findViewById(R.id.nm_employee_image_framelayout);
        ImageView employeeImgview = viewLayout
                .findViewById(R.id.nm_employee_profileimage);

        ImageView conImgview = (ImageView) viewLayout
                .findViewById(R.id.nm_employee_online);
        ImageView coffImgview = (ImageView) viewLayout
                .findViewById(R.id.nm_employee_offline);
        ImageView cNAImgview = (ImageView) viewLayout
                .findViewById(R.id.nm_employee_not_activate);

        Button talkButton = (Button) viewLayout.findViewById(R.id.nm_organization_starttalk);
        // getOrgType must not be null here; only the exact value "dept" counts as a department.
        if (true == orgNode.getOrgType().equals("dept")) {
            talkButton.setVisibility(View.GONE);

            employeeImageFrameLayout.setVisibility(View.GONE);
            // Arrow state follows the node's current expansion, so an expanded department shows
            // the imgUp view and a collapsed one shows imgDown.
            if (true == treeNodeInfo.isExpanded()) {
                imgUp.setVisibility(View.VISIBLE);
                imgDown.setVisibility(View.INVISIBLE);
            } else {
                imgUp.setVisibility(View.INVISIBLE);
                imgDown.setVisibility(View.VISIBLE);
            }
        } else {
            imgUp.setVisibility(View.INVISIBLE);
            imgDown.setVisibility(View.INVISIBLE);
            // set background color
            viewLayout.setBackgroundColor(Color.parseColor("#f6f5f4"));

            // no talk button for oneself or for employees without a cn
            if (treeNodeInfo.getId().getEmployee() != null
                    && (treeNodeInfo.getId().getEmployee().getUserCn().equals(Manager.getCn()) ||
                        TextUtils.isEmpty(orgNode.getEmployee().getUserCn()))) {
                // INVISIBLE rather than GONE keeps the button's space, so every employee row stays
                // the same layout width.
                talkButton.setVisibility(View.INVISIBLE);
            } else {
                talkButton.setVisibility(View.VISIBLE);
            }

            // The thumbnail takes precedence over the full profile image; when both are empty no
            // image is loaded into the view.
            if (orgNode.getEmployee() != null && !TextUtils.isEmpty(orgNode.getEmployee().getUserCn())) {
                if (!TextUtils.isEmpty(orgNode.getEmployee().getThumbnailImage())) {
                    Glide.loadImage(activity, orgNode.getEmployee().getThumbnailImage(), employeeImgview);
                } else if (!TextUtils.isEmpty(orgNode.getEmployee().getProfileImage())) {
                    Glide.loadImage(activity, orgNode.getEmployee().getProfileImage(), employeeImgview);
                }
            }

            // Reads the node again from treeNodeInfo when clicked and needs an employee with a
            // non-empty cn or name before it logs the tap and requests a talk room.
            talkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OrganizationNode organizationData = treeNodeInfo.getId();
                    if (organizationData.getEmployee() != null &&
                            (!TextUtils.isEmpty(organizationData.getEmployee().getUserCn()) ||
                                    !TextUtils.isEmpty(organizationData.getEmployee().getUserName()))) {
                        MobilePlatform.sendGameLog(activity.getApplicationContext(), EMALog.tapMoveWithoutRemainTime(26));
                        makeTalkRoom(organizationData.getEmployee().getUserCn(), organizationData.getEmployee().getUserName());
                    }
                }
            });

            // A tap on an employee row opens that employee's info screen under the same cn-or-name
            // condition as the talk button.
            viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OrganizationNode organizationData = treeNodeInfo.getId();
                    if (organizationData.getEmployee() != null &&
                            (!TextUtils.isEmpty(organizationData.getEmployee().getUserCn()) ||
                                    !TextUtils.isEmpty(organizationData.getEmployee().getUserName()))) {
                        showEmployeeInfo(organizationData.getEmployee());
                    }
                }
            });

            // Exactly one of the three status icons ends up visible. An empty cn means not
            // activated; otherwise the flag stored by handleItemClick decides, so a cn returned in
            // the platform's activation list shows the online icon and any other cn shows offline.
            if (true == TextUtils.isEmpty(orgNode.getEmployee().getUserCn())) {
                conImgview.setVisibility(View.INVISIBLE);
                coffImgview.setVisibility(View.INVISIBLE);
                cNAImgview.setVisibility(View.VISIBLE);
            } else {
                if (true == EmaDataManager.getInstance().getActivateEmployee(orgNode.getEmployee().getUserCn())) {
                    conImgview.setVisibility(View.VISIBLE);
                    coffImgview.setVisibility(View.INVISIBLE);
                    cNAImgview.setVisibility(View.INVISIBLE);
                } else {
                    conImgview.setVisibility(View.INVISIBLE);
                    coffImgview.setVisibility(View.VISIBLE);
                    cNAImgview.setVisibility(View.INVISIBLE);
                }
            }
        }
        return viewLayout;
    }

    /**
     * Asks Manager to add a group for the cn with the "N" flag. The callback may arrive off the UI
     * thread, so starting ChatActivity is posted through runOnUiThread, passing the display name,
     * the same "N" flag and the returned group sequence.
     */
    private void makeTalkRoom(String cn, final String name) {
        Manager.addGroup(cn, "N", name, new OnAddGroupCallback() {
            @Override
            public void onReceive(int errorCode, final long groupSeq, String errorMessage) {
                if (errorCode == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity.getApplicationContext(), ChatActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("fixedGroup", "N");
                            intent.putExtra("groupSeq", groupSeq); // group seq
                            activity.startActivity(intent);
                        }
                    });
                } else if (errorMessage != null && errorMessage.equals("TALK_GROUP_BLOCK_BUDDY")) {
                    showErrorToast(activity.getApplicationContext().getString(R.string.YOU_HAVE_BEEN_BLOCKED));
                } else {
                    showErrorToast(activity.getApplicationContext().getString(R.string.NOT_USE_SERVICE));
                }
            }
        });
    }

    /**
     * Ignores a null employee so a click on a row without an employee does nothing.
     */
    private void showEmployeeInfo(EmployeeObj employeeObj) {
        if (employeeObj != null) {
            IntentManager.showEmployeeInfo(activity, employeeObj, false);
        }
    }

    /**
     * Posts the toast to the UI thread so it can be shown safely from platform callbacks.
     */
    private void showErrorToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reacts only to nodes that carry an organization; employee rows rely on their own click
     * listeners. Collapsing goes straight to the base class, while opening may first refresh
     * activation state and then either load the children or let the base class expand.
     */
    @Override
    public void handleItemClick(final View view, final Object id) {
        final OrganizationNode organizationData = (OrganizationNode) id;

        final TreeNodeInfo<OrganizationNode> info = getManager().getNodeInfo((OrganizationNode) id);
        if (organizationData.getOrganization() != null) {
            if (!info.isExpanded()) {
                String deptUsers = organizationData.getOrganization().getOrgDeptUsers();
                // "Y", "N" and empty are treated as flags rather than lists, so only a value such
                // as "a,b,c" triggers a lookup, with cnList becoming [a, b, c].
                if (!TextUtils.isEmpty(deptUsers) && !deptUsers.equals("Y") && !deptUsers.equals("N")) {
                    String[] users = deptUsers.split(",");
                    List<String> cnList = new ArrayList<>();
                    for (int i = 0; i < users.length; ++i) {
                        cnList.add(users[i]);
                    }
                    // Activation flags are only ever set to true here, never cleared. The UI step
                    // runs even when errorCode is non-zero, so a failed lookup still opens the
                    // department using whatever flags were stored before.
                    Manager.getPushActivate(cnList, new OnGetPushActivateCallback() {
                        @Override
                        public void onReceive(int errorCode, ActivationList activationList) {
                            if (errorCode == 0) {
                                if (activationList.infos.size() > 0) {
                                    for (int activateIndex = 0; activateIndex < activationList.infos.size(); activateIndex++) {
                                        String cn = activationList.infos.get(activateIndex).cn;
                                        EmaDataManager.getInstance().setActivateEmployee(cn, true);
                                    }
                                }
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Children are checked again at callback time so a department
                                    // that already has children is expanded rather than loaded a
                                    // second time.
                                    if (!info.isWithChildren()) {
                                        addDeptUsers(organizationData);
                                        addSubDepts(organizationData);
                                    } else {
                                        // The anonymous Runnable reaches the base class click
                                        // handling through this helper.
                                        callHandleItemClick(view, id);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Without a user list the children are loaded at once when missing, otherwise
                    // the base class expands the node.
                    if (!info.isWithChildren()) {
                        addDeptUsers(organizationData);
                        addSubDepts(organizationData);
                    } else {
                        super.handleItemClick(view, id);
                    }
                }
            } else {
                // An expanded department is simply handed to the base class to collapse.
                super.handleItemClick(view, id);
            }
        }
    }

    private void callHandleItemClick(final View view, final Object id) {
        super.handleItemClick(view, id);
    }

    /**
     * Loads the employees whose department code matches this department and attaches each one as a
     * "user" node with no organization. Because this runs before addSubDepts, employees are
     * attached ahead of sub-departments, and runOnUiThread on the UI thread runs each attachment
     * immediately.
     */
    private void addDeptUsers(final OrganizationNode organizationData) {

        if (organizationData.getOrganization() != null) {
            List<EmployeeObj> users = DBHelper.getInstance(activity).getEmployeesByDeptCode(organizationData.getOrganization().getOrgDeptCode());
            for (int i = 0; i < users.size(); i++) {
                final EmployeeObj employee = users.get(i);
                final OrganizationNode node = new OrganizationNode();
                node.setEmployee(employee);
                node.setOrganization(null);
                node.setOrgType("user");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        treeBuilder.addRelation(organizationData, node);
                    }
                });
            }
        }


    }

    /**
     * Loads departments whose parent code is this department's code and attaches each one as a
     * "dept" node carrying its OrganizationObj, which lets a later click on that child open it the
     * same way.
     */
    private void addSubDepts(final OrganizationNode organizationData) {

        if (organizationData.getOrganization() != null) {
            List<OrganizationObj> orgs = DBHelper.getInstance(activity).getOrganizationByPDeptCode(organizationData.getOrganization().getOrgDeptCode());

            for (int i = 0; i < orgs.size(); i++) {
                final OrganizationObj subOrg = orgs.get(i);
                final OrganizationNode node = new OrganizationNode();
                node.setEmployee(null);
                node.setOrganization(subOrg);
                node.setOrgType("dept");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        treeBuilder.addRelation(organizationData, node);
                    }
                });
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the node's hashCode, so id stability and uniqueness depend on how
        // OrganizationNode defines hashCode.
        return getTreeId(position).hashCode();
    }

}
