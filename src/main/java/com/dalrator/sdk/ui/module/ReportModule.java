/*
 * Lets the user report a transaction by choosing a reason from an expandable list of three groups,
 * where the first group has no children and the other two hold three and four reasons. setAndStart
 * must run first: it builds the reason-to-code map, the group and child labels, the inflated
 * layout and the adapter, in that order. Tapping the first group or any child looks up its numeric
 * type by its displayed text and asks for confirmation. On confirmation ReportTools sends the
 * request with this module as the ReportInterface callback. reportSuccess or reportUnSuccess then
 * closes the progress dialog and clears the reporting flag so another report can start.
 */
package com.dalrator.sdk.ui.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ReportTools;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.protocole.ReportInterface;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ReportModule extends SpotliveModule implements ReportInterface {
    LinearLayout bbsLayout;
    /**
     * Child labels per group, indexed like main; the first entry is an empty array, so group 0
     * shows no children.
     */
    String[][] child;
    ExpandableAdapter expandableAdapter;
    ExpandableListView expandableListView;
    String[] main;
    Resources resources;
    /**
     * Set once a report request is sent and cleared by either callback; while it is true, clicks
     * on group 0 and on children open no dialog.
     */
    boolean reporting = false;
    /**
     * Maps each displayed label to its report code 1 to 8, so lookups only work because main and
     * child hold the very same resolved strings; if two resources resolve to equal text the later
     * put overwrites the earlier code.
     */
    Map repotrType = new HashMap();
    AyTransaction transaction;
    AyDialog reportResult;
    CustomProgressDialog progressDialog;

    /**
     * Resources are cached here because initParent and initReportType read them later; the
     * progress dialog is created once and reused for every report.
     */
    public ReportModule(Context context) {
        super(context);
        this.resources = getResources();
        progressDialog = new CustomProgressDialog(context, 0);
    }

    /**
     * Hands the inflated report layout to the inherited allViewsInLayout collection and drops the
     * list reference after the base cleanup has run.
     */
    public void clearChildMemery() {
        super.clearChildMemery();
        this.allViewsInLayout.add(this.bbsLayout);
        if (this.expandableListView != null) {
            this.expandableListView = null;
        }
    }

    private void initParent() {
        this.main = new String[]{this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_1")), this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_2")), this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_3"))};
        // Group 1 gets three children (codes 1 to 3) and group 2 gets four (codes 4 to 7).
        this.child = new String[][]{new String[0], new String[]{this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_2_item_1")), this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_2_item_2")), this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_2_item_3"))}, new String[]{this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_3_item_1")), this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_3_item_2")), this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_3_item_3")), this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_3_item_4"))}};
    }

    /**
     * Reuses a single lazily created dialog; its message is the start and end strings joined with
     * nothing between them.
     */
    private void showSuccessUi() {
        if (this.reportResult == null) {
            this.reportResult = new AyDialog(this.context);
        }

        this.reportResult.show(MousekeTools.getTextFromResId(this.context, ResourceRegistry.getResourceId("R.string.report_thankyou")), MousekeTools.getTextFromResId(this.context, ResourceRegistry.getResourceId("R.string.report_success_start")) + MousekeTools.getTextFromResId(this.context, ResourceRegistry.getResourceId("R.string.report_success_end")));
    }

    private void initReportType() {
        this.repotrType.put(this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_2_item_1")), Integer.valueOf(1));
        this.repotrType.put(this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_2_item_2")), Integer.valueOf(2));
        this.repotrType.put(this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_2_item_3")), Integer.valueOf(3));
        this.repotrType.put(this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_3_item_1")), Integer.valueOf(4));
        this.repotrType.put(this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_3_item_2")), Integer.valueOf(5));
        this.repotrType.put(this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_3_item_3")), Integer.valueOf(6));
        this.repotrType.put(this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_3_item_4")), Integer.valueOf(7));
        // Group 0 has no children, so its own label is the key for code 8.
        this.repotrType.put(this.resources.getString(ResourceRegistry.getResourceId("R.string.report_group_1")), Integer.valueOf(8));
    }

    private void initBBSLayout() {
        this.bbsLayout = (LinearLayout) View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.report_layout"), null);
        this.expandableListView = (ExpandableListView) this.bbsLayout.findViewById(ResourceRegistry.getResourceId("R.id.report_list"));
        // Adds the inflated layout to the inherited container, so expandableListView is only
        // usable after this call.
        this.currentLayout.addView(this.bbsLayout, this.params);
    }

    public void setAndStart(AyTransaction aytransaction) {
        hideTitle();
        transaction = aytransaction;
        initReportType();
        initParent();
        initBBSLayout();
        this.expandableAdapter = new ExpandableAdapter(this.context);
        this.expandableListView.setAdapter(this.expandableAdapter);
        // The count is read once before any group is expanded; with every group collapsed it
        // equals the group count, 3, so each group starts expanded.
        int count = this.expandableListView.getCount();
        for (int i = 0; i < count; i++) {
            this.expandableListView.expandGroup(i);
        }

        this.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long j) {
                // Only the first group (which has no children) triggers a report directly
                if (!(i != 0 || reporting)) {
                    int r2 = ((Integer) repotrType.get(main[i])).intValue();
                    showReportDialog(r2);
                }

                // Returning false lets the list still handle the tap with its default expand or
                // collapse.
                return false;
            }
        });
        this.expandableListView.setGroupIndicator(null);
    }

    /**
     * The dialog is built on the context taken from the top of ActivityStack rather than this
     * module's context, and " ?" is appended to the title.
     */
    final void showReportDialog(final int reportType) {
        // The button labelled with R.string.positive is the one that sends the report; the one
        // labelled R.string.cancle only closes the dialog.
        new AlertDialog.Builder((Context) ActivityStack.peek().get()).setTitle(this.context.getResources().getString(ResourceRegistry.getResourceId("R.string.report_dialog_title")) + " ?").setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (AvoidDoubleClick.clickAble()) {
                    dialogInterface.dismiss();
                    // The transaction stored by setAndStart supplies the id, so this needs
                    // setAndStart to have run.
                    ReportTools.sendReportRequest(reportType, transaction.getTransactionId(), ReportModule.this);
                    reporting = true;
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        }).setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (AvoidDoubleClick.clickAble()) {
                    dialogInterface.dismiss();
                }
            }
        }).create().show();
    }

    /**
     * Success path: close the spinner if shown, show the thank-you dialog, then allow new reports.
     */
    public void reportSuccess() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showSuccessUi();
        reporting = false;
    }

    public void reportUnSuccess() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.context, "Report unSuccess", 0).show();
        reporting = false;
    }

    /**
     * Reads the outer class's main and child arrays directly, so they must be filled before this
     * adapter is set on the list.
     */
    class ExpandableAdapter extends BaseExpandableListAdapter {
        Context context;
        int textSize;

        public ExpandableAdapter(Context context) {
            this.context = context;
            // Groups use this size and children use it minus 2.
            this.textSize = (int) MousekeTools.getRightSize(16.0f, 14.0f, 18.0f);
        }

        public Object getChild(int i, int i2) {
            return ReportModule.this.child[i][i2];
        }

        /**
         * Child ids are only the index inside their group, so ids repeat across groups;
         * hasStableIds reports false.
         */
        public long getChildId(int i, int i2) {
            return (long) i2;
        }

        /**
         * Always builds a new TextView and ignores the recycled view; the click listener sits on
         * the row itself rather than on the list's child-click callback.
         */
        public View getChildView(final int i, final int i2, boolean z, View view, ViewGroup viewGroup) {
            TextView genericView = getGenericView(ReportModule.this.child[i][i2], true);
            genericView.setTextSize((float) (this.textSize - 2));
            genericView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (AvoidDoubleClick.clickAble() && !ReportModule.this.reporting) {
                        // The lookup key is the child's label text; a label missing from
                        // repotrType would make get return null and the unboxing throw.
                        int round = ((Integer) ReportModule.this.repotrType.get(ReportModule.this.child[i][i2])).intValue();
                        ReportModule.this.showReportDialog(round);
                    }
                }
            });
            genericView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
            return genericView;
        }

        public int getChildrenCount(int i) {
            return ReportModule.this.child[i].length;
        }

        public Object getGroup(int i) {
            return ReportModule.this.main[i];
        }

        public int getGroupCount() {
            return ReportModule.this.main.length;
        }

        public long getGroupId(int i) {
            return (long) i;
        }

        /**
         * Group rows get no click listener of their own; the list's group-click listener set in
         * setAndStart handles them.
         */
        public View getGroupView(int i, boolean z, View view, ViewGroup viewGroup) {
            TextView genericView = getGenericView(ReportModule.this.main[i], false);
            genericView.setTextSize((float) this.textSize);
            genericView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
            return genericView;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int i, int i2) {
            return true;
        }

        public TextView getGenericView(String str, boolean isChild) {
            // Width -1 is MATCH_PARENT; the height is the same scaled row height used for the left
            // indent below.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, (int) MousekeTools.getRightSize(72.0f, 50.0f, 0.0f));
            TextView textView = new TextView(this.context);
            textView.setLayoutParams(layoutParams);
            // 19 is Gravity.LEFT | Gravity.CENTER_VERTICAL (3 + 16).
            textView.setGravity(19);
            // Children are indented by a full row height, groups by a third of it
            int rowHeight = (int) MousekeTools.getRightSize(72.0f, 50.0f, 0.0f);
            // Integer division, so a row height of 72 gives children a left padding of 72 and
            // groups 24.
            int left = isChild ? rowHeight : rowHeight / 3;
            int padding = (int) MousekeTools.getRightSize(8.0f, 0.0f, 0.0f);
            textView.setPadding(left, padding, padding, padding);
            textView.setText(str);
            return textView;
        }
    }
}
