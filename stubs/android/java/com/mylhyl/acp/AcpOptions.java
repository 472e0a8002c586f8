// Stand-in for the Acp runtime-permission library (com.mylhyl:acp): AcpOptions, the permissions
// a request asks about, made with a Builder.
package com.mylhyl.acp;

public class AcpOptions {
    private final String[] permissions;

    private AcpOptions(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }

    public static class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(permissions);
        }
    }
}
