// Stand-in for the reporting agent's config loader, which is not served: only the member the library calls.
package com.eltaro.agent.config;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class AqaConfigLoader {

    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private AqaConfigLoader() {
    }
}
