/*
 * Builds a debug screen that lists SDK settings as title/value rows. Two index-aligned string
 * arrays hold the fixed rows, and rows built from the static pluginList are appended to them.
 * CustomAdapter styles each row from its position and label text. The copy button folds the same
 * rows into a JSON clipboard string and closes the screen, as the back button does. The
 * reachability row shows the flag that requestToGoogle sets on its own thread, so it reads true
 * only if a probe has finished before the view is built.
 */
package com.ga.sdk.ui.activities.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.ui.base.BaseFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 参数可视化界面
 */
public class ParameterVisualizationFragment extends BaseFragment {
    private IParameterVisualizationFlowCallback flowCallback;
    /**
     * Read when the view is built and written by the probe thread; false until a probe gets HTTP
     * 200, and set back to false on any error.
     */
    private static boolean isConnectedToGoogle = false;
    /**
     * Shared by all instances and only read here; headers come from changes of type between
     * consecutive entries.
     */
    public static final List<PluginInfo> pluginList = new ArrayList<>();

    /**
     * 设置流程回调
     *
     * @param flowCallback 回调
     */
    public void setFlowCallback(IParameterVisualizationFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 数据
        String[] values = new String[]{
                "Basic",
                "沙盒环境", // Sandbox
                "协议开关", // local protocol
                "游客开关", // Tourists need to pay
                "苹果登录", // AppleLoginOpen
                "横屏开关", // HorizontalScreen
                "google服务框架", // google framework
                "海外网络是否联通", // request Google successfully or failed
                "GA-DEV",
                "app.id",
                "app.key",
                "ga.server.url.sandbox", // baseURL sandbox
                "ga.server.url", // baseURL
                "ga.customer.service.url", // Customer service
                "Octopus",
                "channel",
                "app.id",
                "secret",
                "host",
                "Common",
                "package.name",
                "device.id",
                "sdk.version",
                "sdk.build.version",
                "Plugins"
        };

        // Must stay index-aligned with values. Header rows repeat their label as the value, which
        // the adapter uses to detect them, and indices 1 to 7 hold the boolean flags drawn as
        // switches.
        String[] params = new String[]{
                "Basic",
                GAGlobalConfig.getInstance().getIsSandBox() + "",
                GAGlobalConfig.getInstance().isLocalProtocolOpen() + "",
                GAGlobalConfig.getInstance().isTouristPaymentOpen() + "",
                GAGlobalConfig.getInstance().isAppleLoginOpen() + "",
                GAGlobalConfig.getInstance().isOrientationLandscape() + "",
                isGooglePlayServicesAvailable(activity) + "",
                isConnectedToGoogle + "",
                "GA-DEV",
                GAGlobalConfig.getInstance().getAppID(),
                GAGlobalConfig.getInstance().getAppKey(),
                GAGlobalConfig.getInstance().getBaseUrl(),
                GAGlobalConfig.getInstance().getBaseUrl(),
                GAGlobalConfig.getInstance().getCustomerServiceBaseUrl(),
                "Octopus",
                StoreUtils.getString(activity, "octopus_channelId"),
                StoreUtils.getString(activity, "octopus_appId"),
                StoreUtils.getString(activity, "octopus_secret"),
                StoreUtils.getString(activity, "octopus_host"),
                "Common",
                activity.getPackageName(),
                DeviceUtils.getDeviceID(activity),
                GAGlobalConfig.getInstance().getLocalSDKVersionName(),
                GAGlobalConfig.getInstance().getLocalSDKVersionCode(),
                "Plugins"
        };

        // plugin
        Log.d("PLAYFUNSDK", "ParameterVisualizationFragment", "pluginList size:" + pluginList.size());
        // Holds the previous plugin's type, so a "@@type" header is added only when the type
        // changes. For types A, A, B the rows are @@A, A-x, params, A-y, params, @@B, B-z, params.
        String _type = "";
        List<String> valuesList = new ArrayList<>(Arrays.asList(values));
        List<String> paramsList = new ArrayList<>(Arrays.asList(params));
        for (PluginInfo info : pluginList) {
            if (!_type.equals(info.getType())) {
                valuesList.add("@@" + info.getType());
                paramsList.add("");
                _type = info.getType();
            }
            valuesList.add(info.getType() + "-" + info.getName());
            paramsList.add(info.getClazz());

            // The params row carries the same text as title and value; the adapter clears its
            // value cell, and the JSON copy keys it by the row above.
            valuesList.add("params{\n" + info.getParams().toString().trim() + "\n}");
            paramsList.add("params{\n" + info.getParams().toString().trim() + "\n}");

            // Children get a name row and a params row each, with no type prefix or header.
            if (info.getChildren() != null) {
                for (PluginInfo children : info.getChildren()) {
                    valuesList.add(children.getName());
                    paramsList.add(children.getClazz());
                    valuesList.add("params{\n" + children.getParams().toString().trim() + "\n}");
                    paramsList.add("params{\n" + children.getParams().toString().trim() + "\n}");
                }
            }

            // The arrays are rebuilt after every plugin so the adapter gets the full rows; with an
            // empty pluginList the original 25 rows remain.
            values = valuesList.toArray(new String[0]);
            params = paramsList.toArray(new String[0]);
        }

        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_parameter_visualization"), container, false);
        ImageView backButton = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_parameter_visualization_back"));

        backButton.setOnClickListener((View view1) -> {
            if (flowCallback != null) {
                flowCallback.onCloseParameterVisualization();
            }
        });

        // copy json params
        Button copyJSONParams = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_parameter_visualization_copy"));

        copyJSONParams.setOnClickListener((View view1) -> {
            // Convert json
            Map<String, String> jsonMap = new LinkedHashMap<>();
            String lastKey = "";
            // A row labelled with "params" is keyed by the last other label plus "-params", with
            // "params" stripped from its value. So after "T-N", the key is "T-N-params" and the
            // value is "{...}". A repeated label such as app.id keeps its first position but takes
            // the later value.
            for (int i = 0; i < valuesList.size(); i++) {
                if (valuesList.get(i).contains("params")) {
                    jsonMap.put(lastKey + "-params", paramsList.get(i).replace("params", ""));
                } else {
                    jsonMap.put(valuesList.get(i), paramsList.get(i));
                    lastKey = valuesList.get(i);
                }
            }
            JSONObject jsonObject = new JSONObject(jsonMap);

            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Removes escaped "\n" and "\t" sequences and any remaining backslashes that do not
            // escape a quote from the JSON text, so the copied string stays valid JSON.
            cmb.setPrimaryClip(ClipData.newPlainText("label", jsonObject.toString().replaceAll("\\\\n|\\\\t|\\\\(?!\")", "")));
            // copy success.
            ResourceUtils.showTip(activity, ResourceUtils.getString(activity, "R.string.playfun_copy_status_success"));
            if (flowCallback != null) {
                flowCallback.onCloseParameterVisualization();
            }
        });

        // use list view to show parameters
        ListView listView = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_parameter_visualization_list_view"));
        // Gets the arrays, which hold the same rows as the lists once the plugin loop ends.
        CustomAdapter adapter = new CustomAdapter(activity, values, params);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Only checks that the package is installed: getPackageInfo throws NameNotFoundException when
     * it is absent, giving false.
     */
    private boolean isGooglePlayServicesAvailable(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public interface IParameterVisualizationFlowCallback {
        /**
         * 关闭参数可视化界面
         */
        void onCloseParameterVisualization();
    }

    // 适配器
    private static class CustomAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] values;
        private final String[] params;

        public CustomAdapter(Context context, String[] values, String[] params) {
            // The superclass counts rows from values, so params must be at least as long.
            super(context, ResourceUtils.getResourceID(context, "R.layout.playfun_layout_list_view"), values);
            this.context = context;
            this.values = values;
            this.params = params;
        }

        /**
         * Inflates a new row on every call without reusing convertView. Later styling steps
         * override earlier ones on the same row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(ResourceUtils.getResourceID(context, "R.layout.playfun_layout_list_view"), parent, false);
            TextView textView = rowView.findViewById(ResourceUtils.getResourceID(context, "R.id.playfun_parameter_visualization_text_title"));
            TextView textParam = rowView.findViewById(ResourceUtils.getResourceID(context, "R.id.playfun_parameter_visualization_text_param"));
            textView.setText(values[position]);
            textView.setTextSize(12);
            textParam.setText(params[position]);

            // Repeats the same checks for every i. Only the i equal to position can show a switch:
            // for rows 0 to 7, "true" gives the on drawable and anything else the off one. Row 0,
            // Basic, is then hidden as a header.
            for (int i = 0; i < values.length; i++) {
                if (position == i && position < 8) {
                    if (params[i].equals("true")) {
                        textParam.setBackground(ResourceUtils.getDrawable(context, "R.drawable.playfun_switch_on"));
                        textParam.setText("");
                    } else {
                        textParam.setBackground(ResourceUtils.getDrawable(context, "R.drawable.playfun_switch_off"));
                        textParam.setText("");
                    }
                } else {
                    textParam.setTextSize(10);
                }

                // Basic
                if (position < values.length - 1 && Character.isUpperCase(values[position].charAt(0)) && values[position].equals(params[position]) || values[position].contains("@@")) {
                    textView.setTextSize(20);
                    rowView.setBackground(ResourceUtils.getDrawable(context, "R.drawable.playfun_corner_yellow_button_pressed"));
                    textParam.setVisibility(View.GONE);
                }

                // Plugins
                if (position < values.length - 1 && values[position].contains("@@")) {
                    textView.setTextSize(15);
                    rowView.setBackground(ResourceUtils.getDrawable(context, "R.drawable.playfun_corner_grey_button_pressed"));
                    textParam.setVisibility(View.GONE);
                }

                // 配置
                if (values[position].contains("params")) {
                    textParam.setText("");
                } else {
                    textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                }
            }
            return rowView;
        }
    }

    /**
     * 请求谷歌验证是否联通
     */
    public static void requestToGoogle() {
        // Each call starts its own thread, and if calls overlap, the last probe to finish sets the
        // flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String probeUrl = GAGlobalConfig.getInstance().getLocalConfig("ga.network.probe.url");
                    // Uses the configured probe address, or the fixed fallback when that is unset
                    // or empty.
                    URL url = new URL(TextUtils.isEmpty(probeUrl) ? "https://www.google.com.hk/" : probeUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Connect and read may each wait 15 * 1000 = 15000 ms, so a stalled probe can
                    // take about 30 s.
                    conn.setConnectTimeout(15 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    // Only status 200 counts; codes such as 204 or 404 set false.
                    isConnectedToGoogle = responseCode == HttpURLConnection.HTTP_OK;
                } catch (Exception e) {
                    isConnectedToGoogle = false;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

}
