/*
 * Stand-in for the AWS SDK's upload request, with the fields that S3Client reads.
 */
package com.amazonaws.services.s3.model

import java.io.File

class PutObjectRequest(val bucketName: String, val key: String, val file: File) {
    var metadata: ObjectMetadata? = null
    var cannedAcl: CannedAccessControlList? = null
}

class ObjectMetadata {
    val userMetadata: MutableMap<String, String> = LinkedHashMap()
}

enum class CannedAccessControlList { Private, PublicRead }
