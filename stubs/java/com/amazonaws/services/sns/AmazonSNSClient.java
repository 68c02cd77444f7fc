/* Stand-in for the AWS SDK's Amazon SNS client: not the real library; the SNS service is replaced by an
 * in-memory endpoint table shared by the whole process. */
package com.amazonaws.services.sns;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AmazonSNSClient {

    /** One row per endpoint ARN. */
    private static final class Endpoint {
        final String application;
        final Map<String, String> attributes = new HashMap<>();

        Endpoint(String application) {
            this.application = application;
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new LinkedHashMap<>();
    private static int lastId;

    public AmazonSNSClient(AWSCredentials credentials) {
        if (credentials == null) throw new IllegalArgumentException("credentials are required");
    }

    public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
        String application = request.getPlatformApplicationArn();
        String token = request.getToken();
        if (application == null || token == null || token.isEmpty()) {
            throw new IllegalArgumentException("platform application ARN and token are required");
        }
        synchronized (ENDPOINTS) {
            // An endpoint with the same application and token is returned whatever its other
            // attributes. SNS instead fails the call when the existing endpoint's attributes
            // differ from the request.
            for (Map.Entry<String, Endpoint> row : ENDPOINTS.entrySet()) {
                Endpoint e = row.getValue();
                if (e.application.equals(application) && token.equals(e.attributes.get("Token"))) {
                    return new CreatePlatformEndpointResult(row.getKey());
                }
            }
            // The ARN holds only a counter, without the region, account and application parts that
            // SNS puts into endpoint ARNs.
            String arn = "arn:sns:endpoint/" + (++lastId);
            Endpoint e = new Endpoint(application);
            e.attributes.put("Token", token);
            e.attributes.put("Enabled", "true");
            if (request.getCustomUserData() != null) e.attributes.put("CustomUserData", request.getCustomUserData());
            ENDPOINTS.put(arn, e);
            return new CreatePlatformEndpointResult(arn);
        }
    }

    public GetEndpointAttributesResult getEndpointAttributes(GetEndpointAttributesRequest request) {
        synchronized (ENDPOINTS) {
            return new GetEndpointAttributesResult(find(request.getEndpointArn()).attributes);
        }
    }

    public void setEndpointAttributes(SetEndpointAttributesRequest request) {
        synchronized (ENDPOINTS) {
            Endpoint e = find(request.getEndpointArn());
            if (request.getAttributes() != null) e.attributes.putAll(request.getAttributes());
        }
    }

    public void deleteEndpoint(DeleteEndpointRequest request) {
        synchronized (ENDPOINTS) {
            ENDPOINTS.remove(request.getEndpointArn());
        }
    }

    private static Endpoint find(String arn) {
        Endpoint e = ENDPOINTS.get(arn);
        if (e == null) throw new NotFoundException("Endpoint does not exist: " + arn);
        return e;
    }
}
