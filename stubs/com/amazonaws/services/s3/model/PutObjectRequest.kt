/*
 * Stand-in for the AWS SDK's upload request, with the field names that S3Client reads: e the key,
 * f the file, h the metadata and i the access control list.
 */
package com.amazonaws.services.s3.model

import java.io.File

class PutObjectRequest(val bucketName: String, val e: String, val f: File) {
    var h: ObjectMetadata? = null
    var i: CannedAccessControlList? = null
}

class ObjectMetadata {
    val userMetadata: MutableMap<String, String> = LinkedHashMap()
}

enum class CannedAccessControlList { Private, PublicRead }
