# slide: type x y offsetX offsetY page areaWidth (units)
12 600 664 0 0 0 25600
31 1200 672 1
31 2000 544 1
3 3040 672
