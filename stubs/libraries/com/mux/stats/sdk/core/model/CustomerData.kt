// Stand-in for the Mux Data SDK's session data (the SDK is served by no registry here): only the
// fields MuxDataController sets, held as plain values.
package com.mux.stats.sdk.core.model

class CustomerData {
    var customerVideoData: CustomerVideoData? = null
    var customerPlayerData: CustomerPlayerData? = null
    var customerViewData: CustomerViewData? = null
    var customerViewerData: CustomerViewerData? = null
    var customData: CustomData? = null
}

class CustomerVideoData {
    var videoId: String? = null
    var videoTitle: String? = null
    var videoContentType: String? = null
    var videoStreamType: String? = null
    var videoCreatorId: String? = null
    var videoDuration: Long? = null
    var videoSeries: String? = null
}

class CustomerPlayerData {
    var viewerUserId: String? = null
}

class CustomerViewData {
    var viewDrmType: String? = null
}

class CustomerViewerData {
    var viewerPlan: String? = null
    var viewerPlanCategory: String? = null
}

class CustomData {
    var customData1: String? = null
    var customData2: String? = null
    var customData3: String? = null
}
