/* Stand-in for Play services' CredentialPickerConfig (hint picker options). */
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {

    public static class Builder {
        public Builder setShowCancelButton(boolean show) {
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig();
        }
    }
}
