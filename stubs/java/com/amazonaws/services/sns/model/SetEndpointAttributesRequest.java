/* Stand-in for the AWS SDK's SNS model class: not the real library; only the members the app uses. */
package com.amazonaws.services.sns.model;

import java.util.Map;

public class SetEndpointAttributesRequest {

    private String endpointArn;
    private Map<String, String> attributes;

    public String getEndpointArn() {
        return endpointArn;
    }

    public void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
