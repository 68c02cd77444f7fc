/* Stand-in for the AWS SDK's SNS model class: not the real library; only the members the app uses. */
package com.amazonaws.services.sns.model;

import java.util.HashMap;
import java.util.Map;

public class GetEndpointAttributesResult {

    private final Map<String, String> attributes;

    /** Keeps a copy, so later changes to the endpoint do not show through. */
    public GetEndpointAttributesResult(Map<String, String> attributes) {
        this.attributes = new HashMap<>(attributes);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
