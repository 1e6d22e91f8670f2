/* Stand-in for Play services' HintRequest (what the hint picker is asked for). */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {

    public static class Builder {
        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            return this;
        }

        public HintRequest build() {
            return new HintRequest();
        }
    }
}
