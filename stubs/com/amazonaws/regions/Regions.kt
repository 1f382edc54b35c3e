/*
 * Stand-in for the AWS SDK's regions, as S3Client calls them.
 */
package com.amazonaws.regions

enum class Regions(private val regionName: String) {
    US_EAST_1("us-east-1"),
    US_WEST_2("us-west-2");

    fun getName() = regionName
}

class Region(val name: String)

object RegionUtils {
    /**
     * The region of the given name.
     */
    @JvmStatic
    fun getRegion(name: String) = Region(name)
}
