/*
 * Keeps typed settings in a libGDX Preferences store. Each setting holds its value in a public
 * field, and its setValue only acts when the new value differs from that field. A change first
 * writes the value into the store through save, then dispatches the owning Settings and the
 * setting's key to the listeners. Load reads the stored value, or the default, through setValue,
 * so loading also saves and notifies whenever the value changes. Values reach disk only when flush
 * is called.
 */
package com.eldabex.match;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.eldabex.util.DualArgSignal;

/**
 * Typed settings stored in libGDX preferences. Each change is saved and
 * reported to the listeners.
 */
public class Settings<E extends Enum<E>> {

    final DualArgSignal<Settings<E>, E> listeners;

    public final Array<Setting> settings;

    final Preferences store;

    public Settings(String storeName) {
        listeners = new DualArgSignal<Settings<E>, E>();
        settings = new Array<Setting>();
        store = Gdx.app.getPreferences(storeName);
    }

    /** One setting, stored under the name of its key. */
    public abstract class Setting {

        public final E key;

        public Setting(E key) {
            this.key = key;
        }

        /**
         * The value is put into the store before listeners run, so a listener that reads the store
         * sees the new value.
         */
        final void notifyChanged() {
            save();
            listeners.dispatch(Settings.this, key);
        }

        public abstract void load();

        abstract void save();
    }

    public final class BoolSetting extends Setting {
        public boolean value;

        private boolean defaultValue = false;

        public BoolSetting(E key) {
            super(key);
        }

        public final boolean setValue(boolean value) {
            // An equal value returns false with no save and no dispatch. The field starts false,
            // so loading a stored false fires nothing.
            if (this.value == value) {
                return false;
            }
            this.value = value;
            notifyChanged();
            return true;
        }

        public final void load() {
            // Example: a field of false and a stored true make setValue(true), which saves true
            // and notifies the listeners with this key.
            setValue(store.getBoolean(key.name(), defaultValue));
        }
        final void save() { store.putBoolean(key.name(), value); }
    }

    public final class StringSetting extends Setting {
        public String value;
        private String defaultValue;

        public StringSetting(E key, String defaultValue) {
            super(key);
            this.defaultValue = defaultValue;
        }

        /** Null values are ignored. */
        public final boolean setValue(String value) {
            // A null default with nothing stored leaves value null, and nothing is saved or
            // dispatched.
            if (value == null || value.equals(this.value)) {
                return false;
            }
            this.value = value;
            notifyChanged();
            return true;
        }

        public final void load() {
            setValue(store.getString(key.name(), defaultValue));
        }

        final void save() { store.putString(key.name(), value); }
    }

    public final class IntSetting extends Setting {
        public int value;
        private int defaultValue;

        public IntSetting(E key, int defaultValue) {
            super(key);
            this.defaultValue = defaultValue;
        }

        public final boolean setValue(int value) {
            if (this.value == value) {
                return false;
            }
            this.value = value;
            notifyChanged();
            return true;
        }

        public final void load() {
            setValue(store.getInteger(key.name(), defaultValue));
        }

        final void save() { store.putInteger(key.name(), value); }
    }

    /**
     * Only adds the setting to the array. It does not load the setting.
     */
    public final void register(Setting setting) {
        settings.add(setting);
    }

    public final void flush() {
        store.flush();
    }
}
