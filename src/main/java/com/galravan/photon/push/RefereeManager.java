/*
 * Process-wide registry of preferred hosts and push access-point addresses, kept as ordered lists
 * whose first entry is the one handed out. Successes move an entry to the front and failures move
 * it to the back, so callers rotate through candidates; once access-point failures reach the
 * number of known addresses, that list is dropped. checkUpdate, run from the constructor and
 * several result and lookup methods, schedules a RefereeDownloadTask when the stored interval has
 * elapsed, and that task refills these lists under this object's monitor. Lists live in memory and
 * are mirrored to LocalConfigStore so a restart can reload them.
 */
package com.galravan.photon.push;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.util.NetworkUtil;
import com.galravan.photon.push.util.TaskExecutor;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class RefereeManager
{
    private static volatile RefereeManager instance;


    /**
     * Maps a source host name to a LinkedList of candidates, first one preferred; the map is
     * concurrent but the lists inside are plain LinkedLists.
     */
    final static Map hostCache = new ConcurrentHashMap();


    /**
     * Access-point addresses in preference order; the first is what getImAddress returns.
     */
    final LinkedList imAddresses = new LinkedList();


    // referee更新时间
    volatile long lastUpdateTime;


    // referee更新间隔
    volatile long updateInterval;


    // 正在更新
    boolean updating = false;


    // Im地址总数
    volatile int imAddressCount;


    /**
     * Access-point failures since the last success, reload or download, compared against
     * imAddressCount.
     */
    volatile int apFailedCount;


    /**
     * Seeds the referee key with one fixed address, so getHost finds a cached entry for it before
     * anything is stored.
     */
    static
    {
        // default
        LinkedList list = new LinkedList();
        list.add("203.0.113.10");
        hostCache.put("referee.talvetra.com", list);
    }


    /**
     * Double-checked lazy singleton; the volatile field lets other threads see the fully
     * constructed instance.
     */
    public static RefereeManager getInstance()
    {
        if (instance == null)
        {
            synchronized (RefereeManager.class)
            {
                if (instance == null)
                {
                    instance = new RefereeManager();
                }
            }
        }

        return instance;
    }


    private RefereeManager()
    {
        // Defaults are no previous update (0) and a one-day interval, so a fresh install schedules
        // a download on first construction.
        lastUpdateTime = LocalConfigStore.getPreferences().getLong("p_referee_last_update_time", 0);
        updateInterval = LocalConfigStore.getPreferences().getLong("p_referee_update_interval", DateUtils.DAY_IN_MILLIS);

        // a referee server set through PhotonPushManager.setRefereeServer takes the place of the
        // built-in referee hosts
        String server = LocalConfigStore.getRefereeServer();
        if (!TextUtils.isEmpty(server))
        {
            LinkedList list = new LinkedList();
            list.add(server);
            hostCache.put("referee.talvetra.com", list);
        }

        // check update
        checkUpdate();
    }


    private synchronized void checkUpdate()
    {
        // abs makes a clock set backwards count as elapsed time too, e.g. a timestamp two days
        // ahead gives two days, above a one-day interval.
        long diff = Math.abs(System.currentTimeMillis() - this.lastUpdateTime);

        if (diff > this.updateInterval)
        {
            MDLog.d("MoPush-REFEREE", "[download referee] timeSinceLastUpdate(%d) > refereeUpdateInterval(%d)", diff, this.updateInterval);

            // The updating flag keeps at most one download queued; the task clears it in its
            // finally block.
            if (!this.updating)
            {
                this.updating = true;

                TaskExecutor.execute(new RefereeDownloadTask(this));
            }
        }
    }


    /**
     * Returns the first candidate for source, or null when its list is empty; on a cache miss the
     * stored list is copied into the cache, so later calls for that key skip storage.
     */
    public final synchronized String getHost(String source)
    {
        if (!hostCache.containsKey(source))
        {
            List list = LocalConfigStore.loadHosts(source);

            LinkedList result = new LinkedList(list);
            result.addAll(list);

            hostCache.put(source, new LinkedList(list));
        }

        LinkedList hosts = ((LinkedList) hostCache.get(source));

        if (hosts == null)
        {
            return null;
        }
        else
        {
            MDLog.i("MoPush-REFEREE", "get host: %s in %s", hosts.peekFirst(), Arrays.toString(hosts.toArray()));
            return (String) hosts.peekFirst();
        }
    }


    public final synchronized void onAddressSuccess(ImAddress address)
    {
        if (address == null) return;

        // clear fail count
        apFailedCount = 0;

        MDLog.d("MoPush-REFEREE", "im address success : %s", address.toString());

        // The built-in default address is never put in the list, so a success there only clears
        // the failure count.
        if (TextUtils.equals("paas-push-ap.talvetra.com", address.host))
        {
            return;
        }

        // An address already listed is moved to the front and a new one is inserted there; index 0
        // needs no change, and matching uses equals.
        int res = imAddresses.indexOf(address);

        if (res > 0)
        {
            imAddresses.remove(res);
            imAddresses.addFirst(address);
        }
        else if (res < 0)
        {
            imAddresses.addFirst(address);
        }

        // save to config
        LocalConfigStore.saveImAddresses(imAddresses);
    }


    /**
     * Promotes host to the front of source's list so the interceptor's next lookup returns it; a
     * list must already be cached for source, which a prior getHost call provides.
     */
    public final synchronized void onHostSuccess(String source, String host)
    {
        // check update
        checkUpdate();

        LinkedList hosts = ((LinkedList) hostCache.get(source));

        int res = hosts.indexOf(host);

        // reset
        if (res > 0)
        {
            hosts.remove(res);
            hosts.addFirst(host);
        }
        else if (res < 0)
        {
            hosts.addFirst(host);
        }
    }


    public final synchronized void onHostFailed(String source, String host)
    {
        // With no network the failure is put down to the device, so the ordering is left alone.
        if (NetworkUtil.isNetworkAvailable())
        {
            MDLog.e("MoPush-REFEREE", "im address failed : %s %s", source, host);

            // 检查更新
            checkUpdate();

            LinkedList hosts = ((LinkedList) hostCache.get(source));

            int res = hosts.indexOf(host);

            if (res < 0) return;

            // Moves the failed host to the end, e.g. [a,b,c] with a failing becomes [b,c,a], so
            // the next lookup returns b; a host already last or absent stays put.
            if (res != hosts.size() - 1)
            {
                hosts.remove(res);
                hosts.addLast(host);
            }
        }
    }


    public final synchronized void onAddressFailed(ImAddress address)
    {
        if (address == null) return;

        if (!NetworkUtil.isNetworkAvailable())
        {
            MDLog.d("MoPush-REFEREE", "im address failed : %s network unavailable", address.toString());
            return;
        }

        apFailedCount++;

        MDLog.e("MoPush-REFEREE", "im address failed %d : %s", apFailedCount, address.toString());

        // reach failed max, clear ap list and wait for referee request
        if (apFailedCount >= imAddressCount)
        {
            MDLog.d("MoPush-REFEREE", "[download referee] apCurrFailedCount(%d) > AP_MAX_FAILED_COUNT(%d)", apFailedCount, imAddressCount);

            // Failures have reached the address count, e.g. 6 over 6 addresses, or 1 when the
            // count is 0; the list and the stored preference entry are wiped, so getImAddress then
            // tries the stored list and finally the default.
            imAddresses.clear();
            LocalConfigStore.getPreferences().edit().remove("p_ap_address_list").commit();

            checkUpdate();
        }
        // not reach failed max, try next ip and wait for referee request
        else
        {
            int res = imAddresses.indexOf(address);

            // An address not in the list has nothing to rotate, and nothing is saved.
            if (res < 0) return;

            if (res != imAddresses.size() - 1)
            {
                imAddresses.remove(res);
                imAddresses.addLast(address);
            }

            // save to config
            LocalConfigStore.saveImAddresses(imAddresses);
        }
    }


    @androidx.annotation.NonNull
    public final synchronized ImAddress getImAddress()
    {
        checkUpdate();

        // from memory
        if (imAddresses.size() > 0)
        {
            MDLog.i("MoPush-REFEREE", "[memory cache] get im address : %s in %s", imAddresses.peekFirst(), Arrays.toString(imAddresses.toArray()));
            return (ImAddress) imAddresses.peekFirst();
        }

        // from config
        final List addresses = LocalConfigStore.loadImAddresses();

        // Memory is empty: the stored list is reloaded and the counters reset, so the failure
        // threshold equals the reloaded size.
        if (addresses.size() > 0)
        {
            imAddresses.addAll(addresses);

            // count
            imAddressCount = imAddresses.size();

            // clear count
            apFailedCount = 0;

            MDLog.i("MoPush-REFEREE", "[local cache] get im address : %s in %s", imAddresses.peekFirst(), Arrays.toString(imAddresses.toArray()));
            return (ImAddress) imAddresses.peekFirst();
        }

        // as default
        ImAddress defaultImAddress = new ImAddress("paas-push-ap.talvetra.com", 8081);
        // The default uses a fixed host name on port 8081 and isn't added to the list, so it is
        // rebuilt on each call that falls through to here.
        MDLog.i("MoPush-REFEREE", "[default] get im address : %s", defaultImAddress);
        return defaultImAddress;
    }


    /**
     * Same promotion as onAddressSuccess but without the failure reset or the default-host skip;
     * address must be non-null since it is logged first.
     */
    public final synchronized void saveAddress(ImAddress address)
    {
        MDLog.d("MoPush-REFEREE", "save ap : %s", address.toString());

        int res = imAddresses.indexOf(address);

        if (res > 0)
        {
            imAddresses.remove(res);
            imAddresses.addFirst(address);
        }
        else if (res < 0)
        {
            imAddresses.addFirst(address);
        }

        // save to config
        LocalConfigStore.saveImAddresses(imAddresses);
    }
}
