/* Stand-in for the AWS SDK's Cognito credentials provider: not the real library; no network, it returns one
 * credentials object per provider for the in-memory SNS stand-in. */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    private final AWSCredentials credentials = new AWSCredentials() {
    };

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        if (context == null || identityPoolId == null || region == null) {
            throw new IllegalArgumentException("context, identity pool id and region are required");
        }
    }

    /**
     * Always returns one fixed, keyless object, whereas the SDK's provider returns session
     * credentials obtained from Cognito.
     */
    public AWSCredentials getCredentials() {
        return credentials;
    }
}
