// Stand-in for the TapOn ad SDK's TUShowConfig (not published as a jar).
package com.torvolia.core.api;

public class TUShowConfig {
    private String scenarioId;

    public String getScenarioId() {
        return scenarioId;
    }

    public static class Builder {
        private final TUShowConfig config = new TUShowConfig();

        public Builder scenarioId(String scenarioId) {
            config.scenarioId = scenarioId;
            return this;
        }

        public TUShowConfig build() {
            return config;
        }
    }
}
