/*
 * Downloads the referee configuration on a worker thread and applies it to the given manager. It
 * stamps and persists the update time, version and refresh interval, and rebuilds the referee host
 * list and the API host lists in the shared host cache and local store. It also replaces the
 * manager's access-point address list with each host paired with each configured port. All of this
 * runs while holding the manager's monitor, the same lock its synchronized methods use, so lookups
 * don't see a half-applied list. The manager's updating flag is cleared at the end on every path,
 * so a later checkUpdate can schedule another download.
 */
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
    /**
     * Manager whose fields are rewritten here; its monitor also guards those writes.
     */
    private RefereeManager manager;


    RefereeDownloadTask(RefereeManager manager)
    {
        this.manager = manager;
    }


    @Override
    public final void run()
    {
        try
        {
            // 下载
            String json = RefereeClient.requestReferee();

            // A null or empty body counts as a failed download: nothing changes and the timestamp
            // stays old, so the next checkUpdate schedules another attempt.
            if (TextUtils.isEmpty(json))
            {
                MDLog.d("MoPush-REFEREE", "referee request failed");
            }
            else
            {
                // Locks the manager so these writes don't interleave with its synchronized lookups
                // and failure handlers.
                synchronized (manager)
                {
                    // 下载成功
                    if (!TextUtils.isEmpty(json))
                    {
                        // 更新下载时间
                        manager.lastUpdateTime = System.currentTimeMillis();
                        // The time is stamped before parsing, so a body that fails to parse still
                        // counts as an update and no new download is scheduled until the interval
                        // passes.
                        LocalConfigStore.getPreferences().edit().putLong("p_referee_last_update_time", manager.lastUpdateTime).commit();

                        JSONObject referee = new JSONObject(json);

                        // referee version
                        int referee_version = referee.optInt("version", 0);
                        LocalConfigStore.getPreferences().edit().putInt("referee_version", referee_version).commit();

                        // referee ttl
                        manager.updateInterval = referee.optLong("referee_update_interval", -1) * 1000;

                        LocalConfigStore.getPreferences().edit().putLong("p_referee_update_interval", manager.updateInterval).commit();

                        // idc
                        JSONObject idc = referee.getJSONObject("idc");

                        // referee
                        JSONArray referees = referee.optJSONArray("referee.talvetra.com");

                        // save
                        if (referees != null)
                        {
                            // host
                            LinkedList hosts = new LinkedList();
                            // The key name itself goes first, so getHost returns it until a
                            // success or failure reorders the list; resolved addresses follow in
                            // the order given.
                            hosts.addFirst("referee.talvetra.com");

                            // <ip>
                            for (int i = 0; i < referees.length(); i++)
                            {
                                String ip = referees.getString(i);

                                // ip
                                if (!TextUtils.isEmpty(ip))
                                {
                                    MDLog.i("MoPush-REFEREE", "download ip : %s -> %s", "referee.talvetra.com", ip);
                                    hosts.add(ip);
                                }
                            }

                            // The stored copy is what getHost reloads when the cache has no entry
                            // for this key, so both are written together.
                            RefereeManager.hostCache.put("referee.talvetra.com", hosts);
                            LocalConfigStore.saveHosts("referee.talvetra.com", hosts);
                        }

                        // hosts
                        Iterator keys = idc.keys();

                        // Each key under idc is a host name; only the access-point key and the two
                        // API keys are handled, any other key is ignored.
                        while (keys.hasNext())
                        {
                            String key = (String) keys.next();

                            // paas ap
                            if ("paas-push-ap.talvetra.com".equals(key))
                            {
                                // ap
                                JSONArray apHosts = idc.getJSONArray(key);

                                // save
                                if (apHosts != null)
                                {
                                    // The address list and both counters restart here, so the
                                    // failure threshold later compared in onAddressFailed matches
                                    // just the addresses added below.
                                    manager.imAddresses.clear();
                                    manager.imAddressCount = 0;
                                    manager.apFailedCount = 0;
                                }

                                // paas-push-ap
                                JSONObject apConfig = referee.optJSONObject("paas-push-ap");

                                // port
                                int ports[] = null;

                                // port
                                if (apConfig != null && apConfig.has("port"))
                                {
                                    // Ports come from a separate top-level object; without it, or
                                    // with an empty array, no address is added for any host.
                                    JSONArray arr = apConfig.optJSONArray("port");
                                    ports = new int[arr.length()];

                                    for (int i = 0; i < arr.length(); i++)
                                    {
                                        ports[i] = arr.optInt(i);
                                    }
                                }

                                // <ip>
                                for (int i = 0; i < apHosts.length(); i++)
                                {
                                    JSONObject hostEntry = apHosts.getJSONObject(i);

                                    if (hostEntry == null) continue;

                                    String host = hostEntry.optString("host");

                                    // ip
                                    if (ports != null && ports.length > 0)
                                    {
                                        // Every host is paired with every port, e.g. 2 hosts and 3
                                        // ports give 6 addresses and an imAddressCount of 6.
                                        for (int port : ports)
                                        {
                                            MDLog.i("MoPush-REFEREE", "download im address : %s:%d", host, port);

                                            manager.imAddresses.add(new ImAddress(host, port));
                                            manager.imAddressCount++;
                                        }
                                    }
                                }
                            }
                            // paas api
                            else if ("paas-push-api.talvetra.com".equals(key) || "paas-push-api-log.talvetra.com".equals(key))
                            {
                                JSONArray apiHosts = idc.getJSONArray(key);

                                // save
                                if (apiHosts != null)
                                {
                                    // Any cached list for this key is dropped and rebuilt from
                                    // scratch, with the key name itself placed first.
                                    if (RefereeManager.hostCache.containsKey(key))
                                    {
                                        RefereeManager.hostCache.remove(key);
                                    }

                                    // host
                                    LinkedList hosts = new LinkedList();
                                    hosts.addFirst(key);

                                    for (int i = 0; i < apiHosts.length(); i++)
                                    {
                                        JSONObject hostEntry = apiHosts.getJSONObject(i);

                                        if (hostEntry == null) continue;

                                        String host = hostEntry.optString("host");

                                        // Entries without a host value are skipped.
                                        if (!TextUtils.isEmpty(host))
                                        {
                                            MDLog.i("MoPush-REFEREE", "download ip : %s -> %s", key, host);
                                            hosts.add(host);
                                        }
                                    }

                                    RefereeManager.hostCache.put(key, hosts);
                                    LocalConfigStore.saveHosts(key, hosts);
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
            // Any failure, including a JSON parse error, is only logged; fields written before it
            // keep their new values.
            MDLog.printErrStackTrace("MoPush-REFEREE", e);
        }
        finally
        {
            // Runs on every path so the flag set by checkUpdate never stays true and blocks later
            // downloads.
            manager.updating = false;
        }
    }
}
