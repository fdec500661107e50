// Stands in for an obfuscated AppLovin SDK internal interface (com.applovin.impl.mediation.e_2)
// that app.feature.Java8FeatureLogger logs: a() gives the number it writes to the log.
package com.applovin.impl.mediation;

public interface e_2 {
    int a();
}
