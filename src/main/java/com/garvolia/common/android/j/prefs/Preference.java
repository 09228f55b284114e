package com.garvolia.common.android.j.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvolia.common.android.animation.BaseApplication;

/**
 * One value kept in SharedPreferences under {@link #key}: subclasses say how it is read and written.
 * A missing value reads as the default; {@code cached} keeps the last value in memory.
 */
public abstract class Preference<T> {
    protected final String key;
    private final T defaultValue;
    private final boolean cached;
    private final String prefName;
    private boolean loaded;
    private T cache;

    public Preference(String key, T defaultValue) {
        this(key, defaultValue, false);
    }

    public Preference(String key, T defaultValue, boolean cached) {
        this(key, defaultValue, cached, null);
    }

    public Preference(String key, T defaultValue, boolean cached, String prefName) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.cached = cached;
        this.prefName = prefName;
    }

    public String getKey() {
        return key;
    }

    protected SharedPreferences pref() {
        Context context = BaseApplication.instance;
        String name = prefName != null ? prefName : context.getPackageName() + "_preferences";
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected abstract T readValue();

    protected abstract SharedPreferences.Editor writeValue(T value);

    public T get() {
        if (cached && loaded) {
            return cache;
        }
        T value = pref().contains(key) ? readValue() : null;
        if (value == null) {
            value = defaultValue;
        }
        if (cached) {
            cache = value;
            loaded = true;
        }
        return value;
    }

    public void set(T value) {
        if (value == null) {
            remove();
            return;
        }
        writeValue(value).apply();
        if (cached) {
            cache = value;
            loaded = true;
        }
    }

    public void remove() {
        pref().edit().remove(key).apply();
        loaded = false;
        cache = null;
    }

    public T getValue() {
        return get();
    }

    public void setValue(T value) {
        set(value);
    }

    /**
     * The value now and after each change of its key, as an Optional (absent while removed with no
     * default); the listener is dropped when the subscriber disposes.
     */
    public io.reactivex.Observable<com.google.common.base.Optional<T>> observe() {
        return io.reactivex.Observable.create(emitter -> {
            final SharedPreferences prefs = pref();
            final SharedPreferences.OnSharedPreferenceChangeListener listener = (p, changedKey) -> {
                if (key.equals(changedKey)) {
                    loaded = false;
                    emitter.onNext(com.google.common.base.Optional.fromNullable(get()));
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(listener);
            emitter.setCancellable(() -> prefs.unregisterOnSharedPreferenceChangeListener(listener));
            emitter.onNext(com.google.common.base.Optional.fromNullable(get()));
        });
    }

    /** The value get() answers while nothing is stored. */
    public T defaultValue() {
        return defaultValue;
    }
}
