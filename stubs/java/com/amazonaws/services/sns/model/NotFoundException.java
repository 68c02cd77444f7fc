/* Stand-in for the AWS SDK's SNS model class: not the real library; only the members the app uses. */
package com.amazonaws.services.sns.model;

/**
 * Extends RuntimeException directly, whereas the SDK's class extends AmazonSNSException, an
 * AmazonServiceException.
 */
public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }
}
