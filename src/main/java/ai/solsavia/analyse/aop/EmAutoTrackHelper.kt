/*
 * Turns UI callbacks (dialog buttons, drawer toggles, list and expandable-list rows, menu items,
 * radio groups, TabHost and TabLayout tabs, plain view clicks) and explicit custom events into
 * analytics reports. Apart from track, which parses and forwards straight to
 * AnalyseManager.trackInternal, and the empty trackRN, each method does at most a little work on
 * the caller's thread before handing the rest to SingleThreadUtils.execute. Inside that block the
 * shared ClickTracker.handler decides whether tracking is disabled or the click is a duplicate,
 * createClickTarget resolves the page, and buildProperties seeds a JSONObject. Each method then
 * adds "#element_type", "#element_id" and "#element_content", merges any extra properties, and
 * ends with reportViewClick or reportClick. Most blocks catch Throwable, so a failure is logged
 * rather than thrown into the host's click handling.
 */
package ai.solsavia.analyse.aop

import ai.solsavia.analyse.AdapterViewItemTrackProperties
import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.analyse.util.JsonUtils
import ai.solsavia.analyse.util.PropertyUtils
import ai.solsavia.analyse.util.SingleThreadUtils
import ai.solsavia.code.ClickTracker
import ai.solsavia.code.KeyboardViewDetector
import ai.solsavia.code.PageInfoHelper
import ai.solsavia.code.ReflectUtils
import ai.solsavia.code.TabLayoutTrackHelper
import ai.solsavia.code.ThrowableLogger
import ai.solsavia.code.ErrorLogger
import ai.solsavia.code.ViewTreeFinder
import ai.solsavia.code.ViewUtils
import ai.solsavia.common.log.logW
import ai.solsavia.common.log.sLogW
import ai.solsavia.sdk.code.R

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TabHost

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object EmAutoTrackHelper {

    /**
     * Reports a custom event whose properties arrive as a JSON string. A null event is dropped
     * silently and an empty name is logged and dropped. A null or empty properties string becomes
     * null, so the event is still sent, just without properties.
     */
    @JvmStatic
    fun track(event: String?, properties: String?) {
        if (event == null) return
        if (event.isEmpty()) {
            sLogW("${ClickTracker.logPrefix} track event failed: event name is empty")
            return
        }
        // A parse error is caught and logged with the event name, yielding null instead of
        // aborting. For example, properties "{bad" still sends the event with no properties.
        val propertiesJson = try {
            if (!properties.isNullOrEmpty()) JSONObject(properties) else null
        } catch (e: Throwable) {
            ThrowableLogger.logWarning(
                e,
                StringBuilder().append(ClickTracker.logPrefix).append(" track event ").append(event)
                    .append(" failed: convert JSONObject failed: ")
            )
            null
        }
        if (!PropertyUtils.filterProperties(propertiesJson, "#")) {
            sLogW("${ClickTracker.logPrefix} track event $event failed: properties are not allowed.")
        }
        AnalyseManager.getInstance().trackInternal(event, propertiesJson)
    }

    /**
     * Reports a tap on a dialog. The code first treats whichButton as a button constant for
     * getButton. When that yields no button, it treats whichButton as a position in the dialog's
     * list.
     */
    @JvmStatic
    fun trackDialog(dialog: DialogInterface?, whichButton: Int) {
        SingleThreadUtils.execute {
            val handler = ClickTracker.handler
            try {
                if (handler.isClickTrackingDisabled() ||
                    ViewUtils.isDialogClassIgnored(Dialog::class.java)
                ) return@execute
                // Anything that is not a Dialog, and any click that handler.isDuplicateClick
                // flags, ends the block here.
                val realDialog = (dialog as? Dialog)
                    ?.takeUnless { handler.isDuplicateClick(it) } ?: return@execute
                // The activity is resolved from the dialog's context first and from ownerActivity
                // second. With neither, or when AnalyseManager ignores that activity class,
                // nothing is reported.
                val context = ViewUtils.getActivityFromContext(realDialog.context, null)
                    ?: realDialog.ownerActivity
                if (context == null || AnalyseManager.getInstance().isAutoTrackAppClickIgnored(context.javaClass)) {
                    return@execute
                }
                val properties = JSONObject()
                // Page info from the activity seeds the properties, so the dialog click is
                // attributed to the screen that shows it.
                val contextInfo = PageInfoHelper.getActivityPageInfo(context)
                JsonUtils.mergeJSONObject(contextInfo, properties)
                var clickView: View? = null
                // The window lookup has its own try, so a failure here loses only "#element_id"
                // and the rest of the event is still built.
                try {
                    val window = realDialog.window
                    if (window != null && window.isActive) {
                        // The id comes from the R.id.em_analytics_tag_view_id tag on the decor
                        // view. Only a non-empty String tag is used.
                        val viewId = window.decorView.getTag(R.id.em_analytics_tag_view_id)
                        val viewIdStr = viewId as? String
                        if (!TextUtils.isEmpty(viewIdStr)) {
                            properties.put("#element_id", viewIdStr)
                        }
                    }
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }
                val logPrefix = PageInfoHelper.LOG_PREFIX
                JsonUtils.mergeDuplicateProperty(null, properties)
                properties.put("#element_type", "Dialog")
                // AppCompat's AlertDialog is looked up by name, first under androidx and then in
                // the support library, so neither has to be a compile-time dependency. The result
                // is null when both are absent.
                val alertDialog = runCatching { Class.forName("androidx.appcompat.app.AlertDialog") }.getOrNull()
                    ?: runCatching { Class.forName("android.support.v7.app.AlertDialog") }.getOrNull()
                if (alertDialog != null) {
                    // A framework AlertDialog is handled directly. Its getButton returns null for
                    // any value other than the three button constants, which is how a list-item
                    // click is told apart from a button click.
                    if (realDialog is AlertDialog) {
                        val button = realDialog.getButton(whichButton)
                        if (button == null) {
                            val listView = realDialog.listView
                            if (listView != null) {
                                val adapter = listView.adapter
                                if (adapter != null) {
                                    // For a list item, say whichButton 2 in a dialog built from an
                                    // array of strings, adapter.getItem(2) gives that item's
                                    // label. Items that are not Strings add no content.
                                    val itemObject = adapter.getItem(whichButton)
                                    if (itemObject is String) {
                                        properties.put("#element_content", itemObject)
                                    }
                                }
                                clickView = listView.getChildAt(whichButton)
                            }
                        } else {
                            val buttonText = button.text
                            if (!TextUtils.isEmpty(buttonText)) {
                                properties.put("#element_content", button.text)
                            }
                            clickView = button
                        }
                    } else if (alertDialog.isInstance(realDialog)) {
                        val button = runCatching {
                            realDialog.javaClass.getMethod("getButton", Int::class.java).invoke(realDialog, whichButton) as? Button
                        }.getOrNull()
                        if (button == null) {
                            val listView = runCatching {
                                realDialog.javaClass.getMethod("getListView").invoke(realDialog) as? ListView
                            }.getOrNull()
                            if (listView != null) {
                                val adapter = listView.adapter
                                if (adapter != null) {
                                    val itemObject = adapter.getItem(whichButton)
                                    if (itemObject is String) {
                                        properties.put("#element_content", itemObject)
                                    }
                                }
                                clickView = listView.getChildAt(whichButton)
                            }
                        } else {
                            if (!TextUtils.isEmpty(button.text)) {
                                properties.put("#element_content", button.text)
                            }
                            clickView = button
                        }
                    }
                    // clickView may still be null here, for example when neither a button nor a
                    // list view was found. The properties then carry only page info, id and type.
                    handler.reportViewClick(properties, clickView)
                }
            } catch (e: Throwable) {
                ThrowableLogger.logWarning(
                    e,
                    StringBuilder().append(ClickTracker.logPrefix).append(" trackDialog error: ")
                )
            }
        }
    }

    /**
     * Reports a drawer close as a click on the given view. isPressed is read before the handoff,
     * so it reflects the moment of the call. The "DrawerClose" content is passed only by setting
     * the view's em_analytics_tag_view_properties tag, which overwrites whatever was tagged there,
     * before handler.trackViewOnClick runs.
     */
    @JvmStatic
    fun trackDrawerClosed(view: View?) {
        if (view == null) return
        val isPressed = view.isPressed
        SingleThreadUtils.execute {
            val handler = ClickTracker.handler
            if (view == null) return@execute
            try {
                val properties = JSONObject()
                properties.put("#element_content", "DrawerClose")
                view.setTag(R.id.em_analytics_tag_view_properties, properties)
                handler.trackViewOnClick(view, isPressed)
            } catch (e: Throwable) {
                ErrorLogger.logError(StringBuilder(), ClickTracker.logPrefix, " trackDrawerClosed error: ", e)
            }
        }
    }

    /**
     * Mirrors trackDrawerClosed, with "DrawerOpen" as content. Both methods write the same tag
     * slot, so the latest call's value replaces the earlier one.
     */
    @JvmStatic
    fun trackDrawerOpened(view: View?) {
        if (view == null) return
        val isPressed = view.isPressed
        SingleThreadUtils.execute {
            val handler = ClickTracker.handler
            if (view == null) return@execute
            try {
                val properties = JSONObject()
                properties.put("#element_content", "DrawerOpen")
                view.setTag(R.id.em_analytics_tag_view_properties, properties)
                handler.trackViewOnClick(view, isPressed)
            } catch (e: Throwable) {
                ErrorLogger.logError(StringBuilder(), ClickTracker.logPrefix, " trackDrawerOpened error: ", e)
            }
        }
    }

    /**
     * Reports a click on a child row of an ExpandableListView. A null childView, an ignored child
     * or disabled tracking ends the block. Properties are built in layers: page context, then list
     * id, type and visible text, then handler.getExpandableItemProperties for this group and child
     * position, and last any JSONObject tagged on the child view.
     */
    @JvmStatic
    fun trackExpandableListViewOnChildClick(
        parent: ExpandableListView?,
        childView: View?,
        groupPosition: Int,
        childPosition: Int
    ) {
        if (parent == null) return
        SingleThreadUtils.execute {
            val handler = ClickTracker.handler
            val realParent = parent ?: return@execute
            val realChild = childView ?: return@execute
            try {
                if (ViewUtils.isAutoTrackIgnored(realChild) || handler.isClickTrackingDisabled()) return@execute
                val pageContext = handler.createClickTarget(null, realParent, ExpandableListView::class.java) ?: return@execute
                val properties = handler.buildProperties(pageContext.activity, pageContext.target)
                val listViewId = ViewUtils.getViewId(realParent)
                if (!TextUtils.isEmpty(listViewId)) {
                    properties.put("#element_id", listViewId)
                }
                properties.put("#element_type", "ExpandableListView")
                var viewContent: String? = null
                if (realChild is ViewGroup) {
                    // For a ViewGroup child, the text from ViewUtils.getViewContent has its last
                    // character dropped; for example, a 6-character result keeps 5. A failure is
                    // only logged and leaves the content null.
                    val result = runCatching {
                        val content = ViewUtils.getViewContent(null as StringBuilder?, realChild)
                        if (!content.isNullOrEmpty()) content.substring(0, content.length - 1) else content
                    }
                    result.onFailure { e -> logW("${ClickTracker.logPrefix} trackExpandableListViewOnChildClick error: ${e.message}") }
                    viewContent = result.getOrNull()
                } else {
                    viewContent = ViewUtils.getViewContent(realChild, false)
                }
                // Content is added only when non-empty, so a row with no readable text still
                // reports with just id and type.
                if (!TextUtils.isEmpty(viewContent)) {
                    properties.put("#element_content", viewContent)
                }
                val groupItemProperties = handler.getExpandableItemProperties(parent, groupPosition, childPosition)
                if (groupItemProperties != null) {
                    JsonUtils.mergeJSONObject(groupItemProperties, properties)
                }
                val childViewProperties = realChild.getTag(R.id.em_analytics_tag_view_properties) as? JSONObject
                if (childViewProperties != null) {
                    JsonUtils.mergeJSONObject(childViewProperties, properties)
                }
                handler.reportViewClick(properties, realChild)
            } catch (e: Throwable) {
                ThrowableLogger.logWarning(
                    e,
                    StringBuilder().append(ClickTracker.logPrefix)
                        .append(" trackExpandableListViewOnChildClick failed: ")
                )
            }
        }
    }

    /**
     * Follows the same flow as trackExpandableListViewOnChildClick, applied to a group header. The
     * final merge reads the tag on the group's own view.
     */
    @JvmStatic
    fun trackExpandableListViewOnGroupClick(parent: ExpandableListView?, view: View?, position: Int) {
        if (parent == null) return
        SingleThreadUtils.execute {
            val handler = ClickTracker.handler
            val realParent = parent ?: return@execute
            val realChild = view ?: return@execute
            try {
                if (handler.isClickTrackingDisabled()) return@execute
                val pageContext = handler.createClickTarget(null, realParent, ExpandableListView::class.java) ?: return@execute
                val properties = handler.buildProperties(pageContext.activity, pageContext.target)
                val listViewId = ViewUtils.getViewId(realParent)
                if (!TextUtils.isEmpty(listViewId)) {
                    properties.put("#element_id", listViewId)
                }
                properties.put("#element_type", "ExpandableListView")
                var viewContent: String? = null
                if (realChild is ViewGroup) {
                    val result = runCatching {
                        val content = ViewUtils.getViewContent(null as StringBuilder?, realChild)
                        if (!content.isNullOrEmpty()) content.substring(0, content.length - 1) else content
                    }
                    result.onFailure { e -> logW("${ClickTracker.logPrefix} trackExpandableListViewOnGroupClick failed: ${e.message}") }
                    viewContent = result.getOrNull()
                } else {
                    viewContent = ViewUtils.getViewContent(realChild, false)
                }
                if (!TextUtils.isEmpty(viewContent)) {
                    properties.put("#element_content", viewContent)
                }
                // -1 is passed as the child position because a group click has no child.
                val groupItemProperties = handler.getExpandableItemProperties(parent, position, -1)
                if (groupItemProperties != null) {
                    JsonUtils.mergeJSONObject(groupItemProperties, properties)
                }
                val groupViewProperties = realChild.getTag(R.id.em_analytics_tag_view_properties) as? JSONObject
                if (groupViewProperties != null) {
                    JsonUtils.mergeJSONObject(groupViewProperties, properties)
                }
                handler.reportViewClick(properties, realChild)
            } catch (e: Throwable) {
                e.printStackTrace()
                ThrowableLogger.logWarning(
                    e,
                    StringBuilder().append(ClickTracker.logPrefix)
                        .append(" trackExpandableListViewOnGroupClick failed: ")
                )
            }
        }
    }

    /**
     * Reports an item click in any AdapterView, labelling ListView, GridView and Spinner
     * explicitly. The early null check is on the item view; the parent is used as given.
     */
    @JvmStatic
    fun trackListView(parent: AdapterView<*>?, view: View?, position: Int) {
        if (view == null) return
        SingleThreadUtils.execute {
            val handler = ClickTracker.handler
            val realParent = parent
            val realChild = view ?: return@execute
            try {
                // Clicks in views that KeyboardViewDetector recognises are dropped together with
                // ignored parents and disabled tracking.
                if (handler.isClickTrackingDisabled() ||
                    ViewUtils.isAutoTrackIgnored(realParent) ||
                    KeyboardViewDetector.isKeyboardView(realChild)
                ) return@execute
                var elementType = ""
                // The when picks both the "#element_type" label and the class passed to
                // createClickTarget. For a custom AdapterView subclass outside these three, the
                // label stays empty and the class is null.
                val targetView: Class<out View>? = when (realParent) {
                    is ListView -> {
                        elementType = "ListView"
                        ListView::class.java
                    }
                    is GridView -> {
                        elementType = "GridView"
                        GridView::class.java
                    }
                    is Spinner -> {
                        elementType = "Spinner"
                        Spinner::class.java
                    }
                    else -> null
                }
                val pageContext = handler.createClickTarget(realParent, realChild, targetView) ?: return@execute
                val properties = handler.buildProperties(pageContext.activity, pageContext.target)
                properties.put("#element_type", elementType)
                val listId = ViewUtils.getViewId(realParent)
                if (!TextUtils.isEmpty(listId)) {
                    properties.put("#element_id", listId)
                }
                var adapter = realParent?.adapter
                // ListView wraps its adapter in HeaderViewListAdapter once headers or footers are
                // added. Unwrapping reaches the app's own adapter, so it can supply item
                // properties.
                if (adapter is HeaderViewListAdapter) {
                    adapter = (adapter as HeaderViewListAdapter).wrappedAdapter
                }
                // Adapters implementing AdapterViewItemTrackProperties add properties for the
                // clicked position. They are cloned before PropertyUtils.filterProperties sees
                // them, so the adapter's own object is never passed to the filter. A rejected set
                // is logged and dropped, and the click is still reported.
                if (adapter is AdapterViewItemTrackProperties) {
                    try {
                        val itemProperties = (adapter as AdapterViewItemTrackProperties).getItemTrackProperties(position)
                        if (itemProperties != null) {
                            val copy = JsonUtils.cloneJson(itemProperties)
                            if (PropertyUtils.filterProperties(copy, "#")) {
                                JsonUtils.mergeJSONObject(copy, properties, null)
                            } else {
                                logW("${ClickTracker.logPrefix} trackListView failed: properties is not allowed.")
                            }
                        }
                    } catch (e: Throwable) {
                        logW("${ClickTracker.logPrefix} trackListView failed: ${e.message}")
                    }
                }
                val content = ViewUtils.getViewContent(realChild, false)
                if (!TextUtils.isEmpty(content)) {
                    properties.put("#element_content", content)
                }
                // A JSONObject tagged on the row view is merged after the adapter's item
                // properties.
                val childViewProperties = realChild.getTag(R.id.em_analytics_tag_view_properties) as? JSONObject
                if (childViewProperties != null) {
                    JsonUtils.mergeJSONObject(childViewProperties, properties)
                }
                handler.reportViewClick(properties, realChild)
            } catch (e: Throwable) {
                e.printStackTrace()
                ThrowableLogger.logWarning(
                    e,
                    StringBuilder().append(ClickTracker.logPrefix).append(" trackListView failed: ")
                )
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun trackMenuItem(source: Any? = null, menuItem: MenuItem?) {
        if (menuItem == null) return
        SingleThreadUtils.execute {
            val handler = ClickTracker.handler
            val acceptedMenuItem = menuItem ?: return@execute
            try {
                if (handler.isDuplicateClick(acceptedMenuItem) || handler.isClickTrackingDisabled()) return@execute
                // prepare is called before getAllViews, both here and in trackTabHost.
                ViewTreeFinder.prepare()
                val allViews = ViewTreeFinder.getAllViews()
                val menuItemView = run {
                    try {
                        for (itView in allViews) {
                            if (itView.javaClass == ViewTreeFinder.ignoredClass) {
                                val found = ViewTreeFinder.findViewByMenuItem(itView, acceptedMenuItem)
                                if (found != null) return@run found
                            }
                        }
                        for (itView in allViews) {
                            if (itView.javaClass != ViewTreeFinder.ignoredClass) {
                                val found = ViewTreeFinder.findViewByMenuItem(itView, acceptedMenuItem)
                                if (found != null) return@run found
                            }
                        }
                    } catch (ignore: Throwable) {
                        // ignore all exceptions
                    }
                    return@run null
                }
                val pageContext = handler.createClickTarget(source, menuItemView, MenuItem::class.java) ?: return@execute
                val properties = handler.buildProperties(pageContext.activity, pageContext.target)
                try {
                    val activity = pageContext.activity
                    if (activity != null) {
                        // getResourceEntryName throws Resources.NotFoundException for an id that
                        // is not a resource, such as an item added in code with id 0. The catch
                        // logs it and the event continues without "#element_id".
                        val idString = activity.resources.getResourceEntryName(acceptedMenuItem.itemId)
                        if (!TextUtils.isEmpty(idString)) {
                            properties.put("#element_id", idString)
                        }
                    }
                } catch (e: Throwable) {
                    logW("${ClickTracker.logPrefix} trackMenuItem getResourceEntryName failed: $e")
                }
                // A null title skips content entirely. An empty title falls back to the text of
                // the resolved view, and content is added only if that text is non-empty.
                if (acceptedMenuItem.title != null) {
                    var content = acceptedMenuItem.title.toString()
                    if (TextUtils.isEmpty(content)) {
                        val childView = pageContext.view
                        if (childView != null) {
                            content = ViewUtils.getViewContent(childView, false)
                        }
                    }
                    if (content.isNotEmpty()) {
                        properties.put("#element_content", content)
                    }
                }
                properties.put("#element_type", "MenuItem")
                // Unlike the view-based methods, this reports through reportClick with the whole
                // page context rather than reportViewClick with one view.
                handler.reportClick(properties, pageContext)
            } catch (e: Throwable) {
                e.printStackTrace()
                ErrorLogger.logError(StringBuilder(), ClickTracker.logPrefix, " trackMenuItem failed: ", e)
            }
        }
    }

    @JvmStatic
    fun trackRN(view: Any?, value: Int, index: Int, flag: Boolean) {
        return;
    }

    /**
     * Reports a change of the checked RadioButton in a group. The button matching viewId and its
     * pressed state are read before the handoff. A check made while that button is not pressed,
     * such as a call to check() from code, returns early.
     */
    @JvmStatic
    fun trackRadioGroup(view: RadioGroup?, viewId: Int) {
        if (view == null) return
        val checkedRadioView: View? = view.findViewById(viewId)
        val isPressed = checkedRadioView?.isPressed == true
        SingleThreadUtils.execute {
            val handler = ClickTracker.handler
            val checkedRadioGroup = view
            try {
                if (handler.isClickTrackingDisabled()) return@execute
                if (checkedRadioView == null || !isPressed) return@execute
                val pageContext = handler.createClickTarget(null, checkedRadioGroup, RadioGroup::class.java) ?: return@execute
                // The button used for the label is found through the activity by
                // checkedRadioButtonId. A missing activity, a failed lookup, or no checked button
                // (id -1 makes findViewById return null) each end the block.
                val radioButton = try {
                    val activity = pageContext.activity
                    if (activity != null) {
                        activity.findViewById<RadioButton>(view.checkedRadioButtonId)
                    } else {
                        return@execute
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    return@execute
                } ?: return@execute
                val properties = handler.buildProperties(pageContext.activity, pageContext.target)
                val radioGroupId = ViewUtils.getViewId(checkedRadioGroup)
                if (!TextUtils.isEmpty(radioGroupId)) {
                    properties.put("#element_id", radioGroupId)
                }
                // The type comes from the checked view, the id from the group, and the merged
                // extra properties from the group's tag rather than the button's.
                properties.put("#element_type", ViewUtils.getViewType(checkedRadioView))
                val content = radioButton.text
                if (!TextUtils.isEmpty(content)) {
                    properties.put("#element_content", content.toString())
                }
                val childViewProperties = view.getTag(R.id.em_analytics_tag_view_properties) as? JSONObject
                if (childViewProperties != null) {
                    JsonUtils.mergeJSONObject(childViewProperties, properties)
                }
                handler.reportViewClick(properties, radioButton)
            } catch (e: Throwable) {
                ErrorLogger.logError(StringBuilder(), ClickTracker.logPrefix, " trackRadioGroup failed: ", e)
            }
        }
    }

    /**
     * Reports a TabHost tab change identified only by its tag string. It searches the roots that
     * are not of ViewTreeFinder.ignoredClass for a view whose text matches tabTag, then walks up
     * to the nearest TabHost ancestor. If that TabHost is marked ignored, the found view is
     * dropped. A null or empty tabTag skips the search, so createClickTarget receives null.
     */
    @JvmStatic
    fun trackTabHost(tabTag: String?) {
        SingleThreadUtils.execute {
            var tabHostView: View? = null
            val handler = ClickTracker.handler
            try {
                if (handler.isClickTrackingDisabled()) return@execute
                if (!TextUtils.isEmpty(tabTag)) {
                    ViewTreeFinder.prepare()
                    val allViews = ViewTreeFinder.getAllViews()
                    try {
                        for (itView in allViews) {
                            if (itView.javaClass != ViewTreeFinder.ignoredClass) {
                                val found = ViewTreeFinder.findViewByText(itView, tabTag)
                                if (found != null) {
                                    tabHostView = found
                                    break
                                }
                            }
                        }
                    } catch (ignore: Throwable) {
                    }
                }
                if (tabHostView != null) {
                    var childView: View? = tabHostView
                    var tempParent: View? = null
                    // The loop stops at the first TabHost ancestor, or when a parent is not a View
                    // (such as the top-level ViewParent), which makes childView null.
                    while (tempParent == null && childView != null && childView.parent != null) {
                        val parent = childView.parent
                        childView = parent as? View
                        if (childView is TabHost) {
                            tempParent = childView
                        }
                    }
                    if (tempParent != null && ViewUtils.isAutoTrackIgnored(tempParent)) {
                        tabHostView = null
                    }
                }
                val pageContext = handler.createClickTarget(null, tabHostView, TabHost::class.java)
                if (pageContext != null) {
                    // Content prefers the resolved view's text and falls back to tabTag; for
                    // example, a tab tagged "home" whose view has no text reports "home". If
                    // building the properties throws, an empty JSONObject is reported instead of
                    // skipping the click.
                    val properties = try {
                        val pr = handler.buildProperties(pageContext.activity, pageContext.target)
                        var content = ViewUtils.getViewContent(pageContext.view, false)
                        if (TextUtils.isEmpty(content)) {
                            content = tabTag
                        }
                        pr.put("#element_content", content)
                        pr.put("#element_type", "TabHost")
                        pr
                    } catch (e: Throwable) {
                        JSONObject()
                    }
                    handler.reportViewClick(properties, pageContext.view)
                }
            } catch (e: Throwable) {
                ThrowableLogger.logWarning(
                    e,
                    StringBuilder().append(ClickTracker.logPrefix).append(" trackTabHost failed: ")
                )
            }
        }
    }

    /**
     * Reports a TabLayout tab selection. The tab arrives as Any, so neither the Material nor the
     * support TabLayout has to be on the classpath. Duplicate tabs and disabled tracking end the
     * block early, as does a page whose activity class or target class AnalyseManager ignores.
     */
    @JvmStatic
    fun trackTabLayoutSelected(source: Any?, tabLayoutSelectedItem: Any?) {
        if (tabLayoutSelectedItem == null) return
        SingleThreadUtils.execute {
            val handler = ClickTracker.handler
            val selectedItem = tabLayoutSelectedItem ?: return@execute
            try {
                if (handler.isDuplicateClick(selectedItem) || handler.isClickTrackingDisabled()) return@execute
                var selectedView = TabLayoutTrackHelper.getTabView(selectedItem)
                val pageContext = TabLayoutTrackHelper.getTabPageContext(source, selectedView) ?: return@execute
                val instance = AnalyseManager.getInstance()
                if (pageContext.activity != null && instance.isAutoTrackAppClickIgnored(pageContext.activity!!.javaClass)) {
                    return@execute
                }
                if (pageContext.target != null && instance.isAutoTrackAppClickIgnored(pageContext.target!!.javaClass)) {
                    return@execute
                }
                val properties = handler.buildProperties(pageContext.activity, pageContext.target)
                properties.put("#element_type", "TabLayout")
                // Material TabLayout first, then the support library one
                val tabClazz = runCatching { Class.forName("com.google.android.material.tabs.TabLayout\$Tab") }.getOrNull()
                    ?: runCatching { Class.forName("android.support.design.widget.TabLayout\$Tab") }.getOrNull()
                // Tab details are read only when a TabLayout.Tab class is found. Otherwise the
                // event carries only the page properties and the type.
                if (tabClazz != null) {
                    // The custom view is read from the first of the fields "mCustomView" or
                    // "customView" that ReflectUtils finds on the Tab class.
                    val customView = ReflectUtils.helper.getFirstFieldValue<Any>(tabClazz, selectedItem, "mCustomView", "customView") as View?
                    var tabText: String? = null
                    if (customView != null) {
                        // Text from the custom view is tried first, dropping the last character
                        // for a ViewGroup as the expandable-list methods do. A failure yields null
                        // rather than aborting.
                        tabText = kotlin.runCatching {
                            if (customView is ViewGroup) {
                                val content = ViewUtils.getViewContent(StringBuilder(), customView)
                                if (!TextUtils.isEmpty(content)) content.substring(0, content.length - 1) else content
                            } else {
                                ViewUtils.getViewContent(customView, false)
                            }
                        }.getOrNull()
                    }
                    // When the custom view gives no text, the tab's getText() is invoked
                    // reflectively and its string form is used.
                    if (TextUtils.isEmpty(tabText)) {
                        val text = ReflectUtils.invokeMethod<Any>(selectedItem, "getText")
                        if (text != null) {
                            tabText = text.toString()
                        }
                    }
                    if (tabText != null) {
                        properties.put("#element_content", tabText)
                    }
                    // A custom view with its own id replaces the tab view, so both "#element_id"
                    // and the tagged properties below come from it. For example, a custom view
                    // with id R.id.tab_title reports "tab_title".
                    if (customView != null && customView.id != View.NO_ID) {
                        selectedView = customView
                    }
                    if (selectedView.id != View.NO_ID) {
                        val activity = pageContext.activity
                        if (activity != null) {
                            // runCatching turns an id that is not a resource into a missing
                            // "#element_id" instead of an error.
                            val idString = runCatching { activity.resources.getResourceEntryName(selectedView.id) }.getOrNull()
                            if (!TextUtils.isEmpty(idString)) {
                                properties.put("#element_id", idString)
                            }
                        }
                    }
                    val childViewProperties = selectedView.getTag(R.id.em_analytics_tag_view_properties) as? JSONObject
                    if (childViewProperties != null) {
                        JsonUtils.mergeJSONObject(childViewProperties, properties)
                    }
                }
                handler.reportViewClick(properties, pageContext.view)
            } catch (e: Throwable) {
                ThrowableLogger.logWarning(
                    e,
                    StringBuilder().append(ClickTracker.logPrefix).append(" trackTabLayoutSelected failed: ")
                )
            }
        }
    }

    /**
     * Convenience overload that passes the view's current pressed state, read at the time of the
     * call.
     */
    @JvmStatic
    fun trackViewOnClick(view: View?) {
        if (view != null) {
            trackViewOnClick(view, view.isPressed)
        }
    }

    /**
     * Passes the view and the pressed flag to handler.trackViewOnClick inside
     * SingleThreadUtils.execute. Unlike the other blocks, this one has no catch around that call.
     */
    @JvmStatic
    fun trackViewOnClick(view: View?, isPressedChange: Boolean) {
        if (view == null) return
        SingleThreadUtils.execute {
            ClickTracker.handler.trackViewOnClick(view, isPressedChange)
        }
    }
}
