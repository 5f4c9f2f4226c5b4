// Stand-in for the Unity Ads monetization SDK's placement content.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
}
