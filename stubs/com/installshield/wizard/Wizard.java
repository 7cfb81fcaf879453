/*
 * Stand-in for the installer engine's start class, which run.inf names and BaseInstallWriter loads
 * by name. The engine is a separate program that runs the installer later; it is not rebuilt here.
 */
package com.installshield.wizard;

public class Wizard
{
}
