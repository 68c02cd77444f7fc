/* Stand-in for the AWS SDK's credentials type: not the real library; an opaque token handed from the
 * Cognito provider to the SNS client. */
package com.amazonaws.auth;

/**
 * Declares no methods, unlike the SDK interface, which has getAWSAccessKeyId and getAWSSecretKey.
 */
public interface AWSCredentials {
}
