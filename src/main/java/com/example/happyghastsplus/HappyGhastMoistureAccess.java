package com.example.happyghastsplus;

// Every happy ghast implements this through the energy mixin, so other code casts the ghast to it.
public interface HappyGhastMoistureAccess {

    float happyGhastsPlus$getMoisture();

    void happyGhastsPlus$setMoisture(float moisture);

    boolean happyGhastsPlus$addMoisture(float amount);
}
