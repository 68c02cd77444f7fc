/* Stand-in for the AWS SDK's SNS model class: not the real library; only the members the app uses. */
package com.amazonaws.services.sns.model;

public class GetEndpointAttributesRequest {

    private String endpointArn;

    public String getEndpointArn() {
        return endpointArn;
    }

    public void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    public GetEndpointAttributesRequest withEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
        return this;
    }
}
