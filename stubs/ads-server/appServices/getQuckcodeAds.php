{
  "adsDetails": [
    {"no": 1, "id": 11, "app_name": "Photo Grid Maker", "app_package": "com.example.photogrid", "app_icon": "icons/app1.png", "description": "Put photos in a grid", "rating": "4.5", "download": "10K+"},
    {"no": 2, "id": 12, "app_name": "Sketch Filters", "app_package": "com.example.sketchfilters", "app_icon": "icons/app2.png", "description": "Turn photos into sketches", "rating": "4.2", "download": "5K+"}
  ],
  "advDetail_Circle_Ads": [
    {"name": "Puzzle Days", "link": "https://example.com/puzzle-days", "banner": "", "icon": "icons/ad1.png"},
    {"name": "Sketch Filters", "link": "com.example.sketchfilters", "banner": "", "icon": "icons/ad2.png"}
  ]
}
