// Stand-in for Google Play services' GCM OneoffTask: a task run once, at the start of its execution window.
// The network and persistence wishes are taken but not acted on: this stand-in only runs the task.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    private OneoffTask(Builder b) {
        super(b.service, b.extras, b.windowStart);
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private Bundle extras;
        private long windowStart;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStart = windowStartSeconds;
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
