package com.galravan.photon.push;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * referee请求任务.
 */
final class RefereeDownloadTask implements Runnable
{
    private RefereeManager manager;


    RefereeDownloadTask(RefereeManager manager)
    {
        this.manager = manager;
    }


    /**
     * Runs on TaskExecutor; fetches the referee JSON and replaces the hosts and IM addresses. Any
     * exception, such as a missing "idc" or "paas-push-ap" object, stops parsing and keeps the
     * fields already set. updating is cleared in every case so a later checkUpdate can retry.
     */
    @Override
    public final void run()
    {
        try
        {
            // 下载
            String json = RefereeClient.requestReferee();

            if (TextUtils.isEmpty(json))
            {
                MDLog.d("MoPush-REFEREE", "referee request failed");
            }
            else
            {
                // Holds the manager's monitor so getImAddress and the on* callbacks never see a
                // half-rebuilt address list.
                synchronized (manager)
                {
                    // 下载成功
                    if (!TextUtils.isEmpty(json))
                    {
                        // 更新下载时间
                        manager.lastUpdateTime = System.currentTimeMillis();
                        // Saved before parsing, so a malformed body still postpones the next
                        // attempt by updateInterval.
                        LocalConfigStore.getPreferences().edit().putLong("p_referee_last_update_time", manager.lastUpdateTime).commit();

                        JSONObject obj = new JSONObject(json);

                        // referee version
                        int referee_version = obj.optInt("version", 0);
                        LocalConfigStore.getPreferences().edit().putInt("referee_version", referee_version).commit();

                        // referee ttl
                        manager.updateInterval = obj.optLong("referee_update_interval", -1) * 1000;

                        // The server value is in seconds and is stored in milliseconds, e.g. 3600
                        // becomes 3600000. A missing field gives -1000, and every later
                        // checkUpdate then sees the interval as passed.
                        LocalConfigStore.getPreferences().edit().putLong("p_referee_update_interval", manager.updateInterval).commit();

                        // idc
                        JSONObject idc = obj.getJSONObject("idc");

                        // referee
                        JSONArray referees = obj.optJSONArray("referee.talvetra.com");

                        // save
                        if (referees != null)
                        {
                            // host
                            LinkedList set = new LinkedList();
                            // The host name itself comes first, so getHost returns the name until
                            // a success or failure reorders the list.
                            set.addFirst("referee.talvetra.com");

                            // <ip>
                            for (int i = 0; i < referees.length(); i++)
                            {
                                String ip = referees.getString(i);

                                // ip
                                if (!TextUtils.isEmpty(ip))
                                {
                                    MDLog.i("MoPush-REFEREE", "download ip : %s -> %s", "referee.talvetra.com", ip);
                                    set.add(ip);
                                }
                            }

                            // Replaces the cache entry and saves it, so getHost never calls
                            // loadHosts for this source.
                            RefereeManager.hostCache.put("referee.talvetra.com", set);
                            LocalConfigStore.saveHosts("referee.talvetra.com", set);
                        }

                        // hosts
                        Iterator keys = idc.keys();

                        while (keys.hasNext())
                        {
                            String key = (String) keys.next();

                            // paas ap
                            if ("paas-push-ap.talvetra.com".equals(key))
                            {
                                // ap
                                JSONArray paas = idc.getJSONArray(key);

                                // save
                                if (paas != null)
                                {
                                    // The old list is cleared before rebuilding. The count then
                                    // equals the host and port pairs added, e.g. 2 hosts and 3
                                    // ports give 6.
                                    manager.imAddresses.clear();
                                    manager.imAddressCount = 0;
                                    manager.apFailedCount = 0;
                                }

                                // paas-push-ap
                                JSONObject c = obj.getJSONObject("paas-push-ap");

                                // port
                                int p[] = null;

                                // port
                                if (c != null && c.has("port"))
                                {
                                    JSONArray arr = c.optJSONArray("port");
                                    p = new int[arr.length()];

                                    for (int i = 0; i < arr.length(); i++)
                                    {
                                        p[i] = arr.optInt(i);
                                    }
                                }

                                // <ip>
                                for (int i = 0; i < paas.length(); i++)
                                {
                                    JSONObject p1 = paas.getJSONObject(i);

                                    if (p1 == null) continue;

                                    String h1 = p1.optString("host");

                                    // ip
                                    if (p != null && p.length > 0)
                                    {
                                        // Each host is paired with every port; with no "port"
                                        // array, no address is added for any host.
                                        for (int port : p)
                                        {
                                            MDLog.i("MoPush-REFEREE", "download im address : %s:%d", h1, port);

                                            manager.imAddresses.add(new ImAddress(h1, port));
                                            manager.imAddressCount++;
                                        }
                                    }
                                }
                            }
                            // paas api
                            else if ("paas-push-api.talvetra.com".equals(key) || "paas-push-api-log.talvetra.com".equals(key))
                            {
                                JSONArray herf = idc.getJSONArray(key);

                                // save
                                if (herf != null)
                                {
                                    if (RefereeManager.hostCache.containsKey(key))
                                    {
                                        RefereeManager.hostCache.remove(key);
                                    }

                                    // host
                                    LinkedList set = new LinkedList();
                                    // As with the referee list, the name itself goes first so the
                                    // name is tried until results reorder the list.
                                    set.addFirst(key);

                                    for (int i = 0; i < herf.length(); i++)
                                    {
                                        JSONObject p1 = herf.getJSONObject(i);

                                        if (p1 == null) continue;

                                        String h1 = p1.optString("host");

                                        if (!TextUtils.isEmpty(h1))
                                        {
                                            MDLog.i("MoPush-REFEREE", "download ip : %s -> %s", key, h1);
                                            set.add(h1);
                                        }
                                    }

                                    RefereeManager.hostCache.put(key, set);
                                    LocalConfigStore.saveHosts(key, set);
                                }
                            }
                        }
                    }

                    // save ap
                    LocalConfigStore.saveImAddresses(manager.imAddresses);
                }
            }
        }
        catch (Exception e)
        {
            MDLog.printErrStackTrace("MoPush-REFEREE", e);
        }
        finally
        {
            manager.updating = false;
        }
    }
}
